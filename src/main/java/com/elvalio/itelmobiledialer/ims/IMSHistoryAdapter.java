package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Binds one conversation row per cursor row in the IMS history list. Building an adapter resets
 * the owner's name and image caches, so lookups start fresh for each new adapter.
 */
final class IMSHistoryAdapter extends android.support.v4.widget.CursorAdapter {
    final IMSHistoryFragment owner;

    public IMSHistoryAdapter(IMSHistoryFragment imsHistoryActivity) {
        super(imsHistoryActivity.getActivity(), null, false);
        owner = imsHistoryActivity;
        imsHistoryActivity.contactNames = new HashMap<>();
        imsHistoryActivity.contactImages = new HashMap<>();
    }

    @Override // android.support.v4.widget.CursorAdapter
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Inflates a row and stores its child views in a holder set as the view tag, so binding a
        // recycled row needs no findViewById calls.
        View inflate = owner.getLayoutInflater(owner.savedState).inflate(R.layout.ims_history_items, null);
        HistoryViewHolder historyViewHolder = new HistoryViewHolder();
        historyViewHolder.header = (TextView) inflate.findViewById(R.id.pcl_header);
        historyViewHolder.checkBox = (CheckBox) inflate.findViewById(R.id.item_select);
        historyViewHolder.nameView = (TextView) inflate.findViewById(R.id.pcl_name);
        historyViewHolder.typeIcon = (ImageView) inflate.findViewById(R.id.pcl_type);
        historyViewHolder.numberView = (TextView) inflate.findViewById(R.id.pcl_number);
        historyViewHolder.timeView = (TextView) inflate.findViewById(R.id.pcl_time);
        historyViewHolder.contactImage = (ImageView) inflate.findViewById(R.id.contact_image);
        historyViewHolder.durationText = (TextView) inflate.findViewById(R.id.pcl_duration);
        historyViewHolder.notificationView = (TextView) inflate.findViewById(R.id.notification);
        historyViewHolder.contentLayout = (LinearLayout) inflate.findViewById(R.id.pcl_content);
        historyViewHolder.headerLayout = (LinearLayout) inflate.findViewById(R.id.header);
        inflate.setTag(historyViewHolder);
        return inflate;
    }

    @Override // android.support.v4.widget.CursorAdapter
    public final void bindView(View view, Context context, Cursor cursor) {
        String format;
        String str = "";
        int unreadCount;
        HistoryViewHolder historyViewHolder = (HistoryViewHolder) view.getTag();
        // Records the list's first visible position and that child's top offset. The offset is 0
        // when the list has no children yet.
        owner.scrollPosition = owner.historyList.getFirstVisiblePosition();
        View childAt = owner.historyList.getChildAt(0);
        owner.scrollOffset = childAt == null ? 0 : childAt.getTop();
        // Visibility values are 0 (VISIBLE) and 8 (GONE). Outside select mode the box is also
        // unchecked, but the selection check further down sets it again.
        if (owner.selectionMode) {
            historyViewHolder.checkBox.setVisibility(0);
        } else {
            historyViewHolder.checkBox.setVisibility(8);
            historyViewHolder.checkBox.setChecked(false);
        }
        // Binding the last row of cursorCount while cursorLoaded is false triggers the call below.
        if (cursor.getPosition() == owner.cursorCount - 1 && !owner.cursorLoaded) {
            owner.getLoaderManager().restartLoader(0, null, owner);
        }
        String string = cursor.getString(cursor.getColumnIndex("number"));
        String string2 = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int i = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long j = cursor.getLong(cursor.getColumnIndex("date"));
        long j2 = cursor.getLong(cursor.getColumnIndex("_id"));
        String string3 = cursor.getString(cursor.getColumnIndex("groupid"));
        int i2 = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        int position = cursor.getPosition();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd, MMM yyyy");
        String format2 = simpleDateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        // At position 0 the move fails and str stays empty, so the first row always gets a header.
        if (cursor.moveToPosition(position - 1)) {
            str = simpleDateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        }
        // Moves back to this row, so the caller's cursor is left where it was.
        cursor.moveToPosition(position);
        // The header is hidden only when a previous row exists and falls on the same formatted
        // day.
        if (!(str.equalsIgnoreCase("") || !format2.equalsIgnoreCase(str))) {
            historyViewHolder.headerLayout.setVisibility(8);
        } else {
            historyViewHolder.headerLayout.setVisibility(0);
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd, MMM yyyy");
            String format3 = simpleDateFormat2.format(Long.valueOf(j));
            if (format3.equals(simpleDateFormat2.format(new Date()))) {
                format3 = owner.getString(R.string.today);
            } else if (format3.equals(simpleDateFormat2.format(new Date(System.currentTimeMillis() - 86400000)))) {
                format3 = owner.getString(R.string.yesterday);
            }
            historyViewHolder.header.setText(format3);
        }
        historyViewHolder.number = string;
        historyViewHolder.groupId = string3;
        // A row shows as checked if its group id, or for a one-to-one chat its number, is selected.
        if (owner.selectedIds.contains(string3 == null ? string : string3)) {
            historyViewHolder.checkBox.setChecked(true);
        } else {
            historyViewHolder.checkBox.setChecked(false);
        }
        historyViewHolder.timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(j)));
        // Message types 1 and 2 both use the incoming icon; type 0 uses the outgoing icon.
        if (i == 1) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        } else if (i == 0) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        } else if (i == 2) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        }
        String displayName;
        // Names are cached per number, including null or empty results, so each number is looked
        // up only once for the life of the map.
        if (!owner.contactNames.containsKey(string)) {
            displayName = com.elvalio.itelmobiledialer.util.ContactLookup.getDisplayName(owner.getActivity(), string);
            owner.contactNames.put(string, displayName);
        } else {
            displayName = (String) owner.contactNames.get(string);
        }
        // Group rows show the group name and member count, for example 3 members gives "3
        // Participants".
        if (string3 != null) {
            historyViewHolder.nameView.setText(MessageDatabase.getInstance(owner.getActivity()).getGroupName(string3));
            historyViewHolder.numberView.setText(new StringBuilder(String.valueOf(MessageDatabase.getInstance(owner.getActivity()).getGroupMembers(string3).length)).append(" Participants").toString());
        } else if (displayName == null || displayName.equals("")) {
            historyViewHolder.nameView.setText(string);
            historyViewHolder.numberView.setText(owner.getString(R.string.unknown));
        } else {
            historyViewHolder.nameView.setText(displayName);
            historyViewHolder.numberView.setText(string);
        }
        Bitmap bitmap;
        // containsKey also caches null, so a number with no thumbnail is not fetched again.
        if (!owner.contactImages.containsKey(string)) {
            bitmap = ProfilePictureHelper.loadThumbnail(context, string, 96, 96);
            owner.contactImages.put(string, bitmap);
        } else {
            bitmap = (Bitmap) owner.contactImages.get(string);
        }
        if (string3 != null) {
            historyViewHolder.contactImage.setImageResource(R.drawable.ic_action_group);
        } else if (bitmap == null) {
            historyViewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            historyViewHolder.contactImage.setImageBitmap(bitmap);
        }
        TextView textView = historyViewHolder.durationText;
        // The "[file]:" prefix marks a file transfer. The delivery status picks the label: 200
        // means done and 404 means failed. For outgoing rows anything else means ongoing; for
        // incoming rows 1000 means ongoing.
        if (string2.startsWith("[file]:")) {
            if (i == 0) {
                if (i2 == 200) {
                    textView.setText(R.string.ft_sending_successful);
                } else if (i2 == 404) {
                    textView.setText(R.string.ft_sending_failed);
                } else {
                    textView.setText(R.string.ft_sending_ongoing);
                }
            } else if (i == 1 || i == 2) {
                if (i2 == 200) {
                    textView.setText(R.string.ft_receiving_sucessful);
                } else if (i2 == 1000) {
                    textView.setText(R.string.ft_receiving_ongoing);
                } else if (i2 == 404) {
                    textView.setText(R.string.ft_receiving_failed);
                }
            }
        } else {
            textView.setText(com.elvalio.itelmobiledialer.util.SmileyParser.parse(owner.getActivity(), string2));
        }
        // Single chats count unread messages by number, and group chats by group id. The badge
        // shows only when the count is above 0.
        if (string3 == null) {
            unreadCount = MessageDatabase.getInstance(owner.getActivity()).getUnreadCount(string);
            format = new StringBuilder(String.valueOf(unreadCount)).toString();
        } else {
            format = new StringBuilder(String.valueOf(MessageDatabase.getInstance(owner.getActivity()).getGroupUnreadCount(string3))).toString();
            unreadCount = Integer.parseInt(format);
        }
        if (unreadCount > 0) {
            historyViewHolder.notificationView.setVisibility(0);
            historyViewHolder.notificationView.setText(format);
        } else {
            historyViewHolder.notificationView.setVisibility(8);
        }
        // Listeners are rebuilt on every bind so they carry this row's id, group and number, not
        // those of the recycled row.
        historyViewHolder.contentLayout.setOnClickListener(new HistoryClickListener(owner, j2, string3, string));
        historyViewHolder.checkBox.setOnCheckedChangeListener(new HistoryCheckListener(owner, string3 == null ? string : string3));
    }

    @Override // android.widget.ListAdapter
    public final boolean areAllItemsEnabled() {
        // Reports that not every item is enabled, so the list checks each position separately.
        return false;
    }
}
