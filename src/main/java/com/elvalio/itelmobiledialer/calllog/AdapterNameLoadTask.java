/*
 * Fills the name and number text views of one call-log row as a task posted from
 * CallLogAdapter2.bindView. The contact name is looked up through ContactLookup once per number
 * and kept in the adapter's nameCache for later rows.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.global_city.albatross.R;

final class AdapterNameLoadTask implements Runnable {
    final CallLogAdapter2 adapter;
    private final String number;
    private final CallLogViewHolder2 holder;

    AdapterNameLoadTask(CallLogAdapter2 adapter, String number, CallLogViewHolder2 viewholder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = viewholder;
    }

    public final void run() {
        String name;
        // Testing containsKey rather than null means a lookup that found no name is cached as null
        // and is not repeated.
        if (!adapter.nameCache.containsKey(number)) {
            name = ContactLookup.getDisplayName(adapter.fragment.getActivity(), number);
            adapter.nameCache.put(number, name);
        } else {
            name = (String) adapter.nameCache.get(number);
        }
        // An empty name counts as no name: the number moves to the name line and the unknown label
        // takes its place.
        if (name != null && !name.equals("")) {
            holder.nameView.setText(name);
            holder.numberView.setText(number);
        } else {
            holder.nameView.setText(number);
            holder.numberView.setText(adapter.fragment.getString(R.string.unknown));
        }
    }
}
