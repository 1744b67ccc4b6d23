/*
 * Supplies emoticon cells to a list or grid: each cell shows one EmoticonItem's icon and shortcut
 * text from the list given at construction. Clicking a cell hands that item, along with this
 * adapter, to an EmoticonClickListener. Cell views are recycled, and each keeps its child views in
 * a holder stored in the view tag.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.mobiledialer.global_city.albatross.R;

import java.util.ArrayList;

public final class EmoticonAdapter extends BaseAdapter {
    /**
     * Used by getView to reach the host fragment's activity and its layout inflater; it is
     * package-visible, so code holding this adapter can reach it too.
     */
    final EmoPadFragment owner;
    private ArrayList items;

    public EmoticonAdapter(EmoPadFragment host, ArrayList array) {
        super();
        owner = host;
        items = array;
    }

    /**
     * The cast is unchecked, so the list must hold only EmoticonItem objects; an index outside 0
     * to size-1 throws from ArrayList.get.
     */
    private com.elvalio.itelmobiledialer.util.EmoticonItem getEmoticon(int index) {
        return (com.elvalio.itelmobiledialer.util.EmoticonItem) items.get(index);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int index) {
        return getEmoticon(index);
    }

    @Override
    public final long getItemId(int index) {
        // The position itself serves as the id, so an item's id changes if the list is reordered.
        return index;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        EmoticonViewHolder viewHolder;
        View view = convertView;
        // A null convertView means there is no cell to recycle, so a new one is inflated and its
        // two child views are cached in a holder; a recycled cell reuses its holder without
        // calling findViewById.
        if (convertView == null) {
            view = owner.getActivity().getLayoutInflater().inflate(R.layout.emoticons_layout, null);
            viewHolder = new EmoticonViewHolder();
            viewHolder.shortcutText = (TextView) view.findViewById(R.id.emo_shortcut);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.emo_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (EmoticonViewHolder) view.getTag();
        }
        com.elvalio.itelmobiledialer.util.EmoticonItem item = getEmoticon(position);
        viewHolder.iconView.setImageResource(item.iconResId);
        viewHolder.shortcutText.setText(item.shortcut);
        // A fresh listener is set on every bind, so a recycled cell's click goes to the item it
        // shows now.
        view.setOnClickListener(new EmoticonClickListener(this, item));
        return view;
    }
}
