/*
 * Binds call-log cursor rows to list items for CallLogFragment2: a day header when the date
 * differs from the row above, the time, a type icon, the duration and the edit-mode checkbox. Name
 * and photo are filled later by tasks posted to the fragment's handler, which share the two caches
 * held here. Binding also feeds state back to the fragment: it records the scroll position, and it
 * restarts the loader when the last row is bound, so paging is steered by the fragment's
 * cursorCount and cursorUnchanged.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogAdapter2 extends android.support.v4.widget.CursorAdapter
{
    final CallLogFragment2 fragment;
    /**
     * Phone number to display name, filled by AdapterNameLoadTask; a null value marks a number
     * already looked up with no name.
     */
    HashMap nameCache;
    /**
     * Phone number to Bitmap, filled by AdapterPhotoLoadTask; a null value marks a number already
     * looked up with no photo.
     */
    HashMap photoCache;

    public CallLogAdapter2(CallLogFragment2 callLogfragment)
    {
        // Starts with no cursor; rows arrive when the fragment calls swapCursor from its loader
        // callbacks.
        super(callLogfragment.getActivity(), null, false);
        nameCache = new HashMap();
        photoCache = new HashMap();
        fragment = callLogfragment;
    }

    // true when the current row starts a new day compared with the previous row
    private static boolean isNewDateGroup(Cursor cursor)
    {
        // Rows are compared by formatted day text, so 09:00 and 23:59 on one day share a header,
        // while 23:59 and 00:01 the next day do not.
        int position = cursor.getPosition();
        SimpleDateFormat dateformat = new SimpleDateFormat("dd, MMM yyyy");
        String date;
        date = dateformat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        String dateCompare = "";
        // For row 0, moveToPosition(-1) returns false and dateCompare stays empty, so the first
        // row always starts a group.
        if(cursor.moveToPosition(position-1)) {
            dateCompare = dateformat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        }
        // Puts the cursor back on the row being bound, because the caller goes on reading that
        // row's columns.
        cursor.moveToPosition(position);
        return dateCompare.equalsIgnoreCase("") || !date.equalsIgnoreCase(dateCompare);
    }

    public final boolean areAllItemsEnabled()
    {
        return false;
    }

    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        View view = fragment.getLayoutInflater(CallLogFragment2.savedState).inflate(R.layout.calllog_items, null);
        CallLogViewHolder2 viewholder = new CallLogViewHolder2();
        viewholder.selectBox = (CheckBox) view.findViewById(R.id.item_select);
        viewholder.itemLayout = (LinearLayout) view.findViewById(R.id.log_item);
        viewholder.showHeader = isNewDateGroup(cursor);
        viewholder.headerView = (TextView) view.findViewById(R.id.header);
        viewholder.nameView = (TextView) view.findViewById(R.id.pcl_name);
        viewholder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
        viewholder.numberView = (TextView) view.findViewById(R.id.pcl_number);
        viewholder.timeView = (TextView) view.findViewById(R.id.pcl_time);
        viewholder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        viewholder.headerSpec = (LinearLayout) view.findViewById(R.id.header_spec);
        viewholder.durationView = (TextView) view.findViewById(R.id.pcl_duration);
        view.setTag(viewholder);
        return view;
    }


    public final void bindView(View view, Context context, Cursor cursor) {
        if(cursor==null)
        {
            return;
        }
        CallLogViewHolder2 viewholder = (CallLogViewHolder2) view.getTag();
        viewholder.showHeader = isNewDateGroup(cursor);
        // Saved on every bind so onLoadFinished can return the list to the same row and pixel
        // offset after a cursor swap; an empty list gives offset 0.
        fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
        View firstChild = fragment.listView.getChildAt(0);
        fragment.firstVisibleOffset = firstChild == null ? 0 : firstChild.getTop();
        if(fragment.editMode)
        {
            viewholder.selectBox.setVisibility(View.VISIBLE);
        }
        else
        {
            viewholder.selectBox.setVisibility(View.GONE);
            viewholder.selectBox.setChecked(false);
        }

        // Example: with cursorCount 50, binding position 49 while cursorUnchanged is false
        // restarts loader 0. Once a reload brings the same count, onLoadFinished sets
        // cursorUnchanged and the last row stops triggering reloads.
        if(cursor.getPosition() == fragment.cursorCount - 1 && !fragment.cursorUnchanged)
        {
            fragment.getLoaderManager().restartLoader(0, null, fragment);
        }

        Date date;
        if(viewholder.showHeader)
        {
            viewholder.headerSpec.setVisibility(View.VISIBLE);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
            date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
            String headerText = dateFormat.format(date);
            // Today and yesterday are recognized by formatting now, and now minus 86,400,000 ms,
            // with the same pattern; other days keep their "dd, MMM yyyy" text.
            Date currentDate = new Date();
            if(headerText.equals(dateFormat.format(currentDate)))
            {
                headerText = fragment.getString(R.string.today);
            }
            else if(headerText.equals(dateFormat.format(new Date(System.currentTimeMillis() - 86400000))))
            {
                headerText = fragment.getString(R.string.yesterday);
            }
            viewholder.headerView.setText(headerText);
        }
        else
        {
            viewholder.headerSpec.setVisibility(View.GONE);
        }
        final String number = cursor.getString(cursor.getColumnIndex("number"));
        String duration = cursor.getString(cursor.getColumnIndex("duration"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        long callDate = cursor.getLong(cursor.getColumnIndex("date"));
        viewholder.callId = cursor.getLong(cursor.getColumnIndex("_id"));

        // contains compares the boxed callId with equals, so checkedIds must hold Long values to
        // match.
        if(fragment.checkedIds.contains(viewholder.callId))
        {
            viewholder.selectBox.setChecked(true);
        }
        else
        {
            viewholder.selectBox.setChecked(false);
        }
        // The short style gives hours and minutes only.
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        date = new Date(callDate);
        viewholder.timeView.setText(timeFormat.format(date));
        if(type == 1)
        {
            viewholder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
        }
        else if(type == 0)
        {
            viewholder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
        }
        else if(type == 2)
        {
            viewholder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
        }
        else if(type == 3)
        {
            viewholder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
        }

        // Both tasks run from the handler's queue after this bind returns, not inside it.
        fragment.handler.post(new AdapterNameLoadTask(this, number, viewholder));
        fragment.handler.post(new AdapterPhotoLoadTask(this, number, viewholder));

        // The duration column must hold decimal digits, since Long.parseLong throws
        // NumberFormatException on null or other text.
        if(type == 3)
        {
            viewholder.durationView.setText(DurationFormatter.formatDurationLong(Long.parseLong(duration)).toString());
        }
        else
        {
            viewholder.durationView.setText(DurationFormatter.formatDuration(Long.parseLong(duration)).toString());
        }

        // New listeners are attached on every bind because a reused view now stands for a
        // different number and row.
        viewholder.itemLayout.setOnClickListener(new ItemClickListener(this, number, viewholder));
        viewholder.itemLayout.setOnLongClickListener(new ItemLongClickListener(this));
        viewholder.selectBox.setOnCheckedChangeListener(new ItemCheckListener(this));
    }
}
