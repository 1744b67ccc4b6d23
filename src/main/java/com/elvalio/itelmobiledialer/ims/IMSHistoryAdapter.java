/*
 * Binds chat history rows from a message cursor for IMSHistoryFragment, and each row is keyed by
 * its group id or, for a one-to-one chat, its number. On every bind it records the list's scroll
 * position in the fragment and restarts the fragment's loader when the last row binds before
 * loading is done. It adds a date header when the day differs from the row above, then fills in
 * the name, the participant count or number, the picture, the last message or file-transfer state,
 * and the unread badge. Display names and thumbnails are cached in maps owned by the fragment.
 * Selection lives in the fragment's selectedIds, and the check and content taps go to
 * HistoryCheckListener and HistoryClickListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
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

final class IMSHistoryAdapter extends android.support.v4.widget.CursorAdapter {
    final IMSHistoryFragment owner;

    public IMSHistoryAdapter(IMSHistoryFragment fragment) {
        super(fragment.getActivity(), null, false);
        owner = fragment;
        // Building an adapter replaces the fragment's name and picture caches, so a new adapter
        // looks every contact up again.
        fragment.contactNames = new HashMap<>();
        fragment.contactImages = new HashMap<>();
    }

    @Override // android.support.v4.widget.CursorAdapter
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = owner.getLayoutInflater(owner.savedState).inflate(R.layout.ims_history_items, null);
        HistoryViewHolder historyViewHolder = new HistoryViewHolder();
        historyViewHolder.header = (TextView) view.findViewById(R.id.pcl_header);
        historyViewHolder.checkBox = (CheckBox) view.findViewById(R.id.item_select);
        historyViewHolder.nameView = (TextView) view.findViewById(R.id.pcl_name);
        historyViewHolder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
        historyViewHolder.numberView = (TextView) view.findViewById(R.id.pcl_number);
        historyViewHolder.timeView = (TextView) view.findViewById(R.id.pcl_time);
        historyViewHolder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        historyViewHolder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
        historyViewHolder.notificationView = (TextView) view.findViewById(R.id.notification);
        historyViewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.pcl_content);
        historyViewHolder.headerLayout = (LinearLayout) view.findViewById(R.id.header);
        view.setTag(historyViewHolder);
        return view;
    }

    @Override // android.support.v4.widget.CursorAdapter
    public final void bindView(View view, Context context, Cursor cursor) {
        String previousDay = "";
        int unreadCount;
        HistoryViewHolder historyViewHolder = (HistoryViewHolder) view.getTag();
        // Each bind saves the first visible position and that child's top offset in the fragment;
        // with no child yet, the offset is 0.
        owner.scrollPosition = owner.historyList.getFirstVisiblePosition();
        View childAt = owner.historyList.getChildAt(0);
        owner.scrollOffset = childAt == null ? 0 : childAt.getTop();
        // Outside select mode the box is also unchecked, but the selection check further down sets
        // it again.
        if (owner.selectionMode) {
            historyViewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            historyViewHolder.checkBox.setVisibility(View.GONE);
            historyViewHolder.checkBox.setChecked(false);
        }
        // When the last cursor row binds and cursorLoaded is false, loader 0 is restarted with the
        // fragment as its callbacks; for example, with cursorCount 20, binding position 19
        // triggers it.
        if (cursor.getPosition() == owner.cursorCount - 1 && !owner.cursorLoaded) {
            owner.getLoaderManager().restartLoader(0, null, owner);
        }
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        int deliveryStatus = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        int position = cursor.getPosition();
        // The same "dd, MMM yyyy" pattern serves for both the header text and the row-to-row
        // comparison, so messages on the same calendar day in the device's time zone share a
        // single header.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd, MMM yyyy");
        String day = simpleDateFormat.format(date);
        // At position 0 the move fails and previousDay stays empty, so the first row always gets a
        // header.
        if (cursor.moveToPosition(position - 1)) {
            previousDay = simpleDateFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
        }
        // The cursor is moved back to the bound row because every later read in this method, and
        // the adapter, expect it there.
        cursor.moveToPosition(position);
        // The header is hidden only when previousDay is non-empty and equals day, ignoring case;
        // in every other case it is shown.
        if (!(previousDay.equalsIgnoreCase("") || !day.equalsIgnoreCase(previousDay))) {
            historyViewHolder.headerLayout.setVisibility(View.GONE);
        } else {
            historyViewHolder.headerLayout.setVisibility(View.VISIBLE);
            String header = day;
            // Today and yesterday are detected by formatting now, and now minus one day in
            // milliseconds, with the same pattern and comparing the strings; any other day shows
            // its formatted date.
            if (header.equals(simpleDateFormat.format(new Date()))) {
                header = owner.getString(R.string.today);
            } else if (header.equals(simpleDateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
                header = owner.getString(R.string.yesterday);
            }
            historyViewHolder.header.setText(header);
        }
        historyViewHolder.number = number;
        historyViewHolder.groupId = groupId;
        // A row shows as checked if its group id, or for a one-to-one chat its number, is selected.
        if (owner.selectedIds.contains(groupId == null ? number : groupId)) {
            historyViewHolder.checkBox.setChecked(true);
        } else {
            historyViewHolder.checkBox.setChecked(false);
        }
        historyViewHolder.timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
        // Types 1 and 2 show the incoming icon and type 0 the outgoing one; any other type leaves
        // whatever icon the recycled view last had.
        if (messageType == 1) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        } else if (messageType == 0) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        } else if (messageType == 2) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        }
        String displayName;
        // containsKey is used rather than a null check on get, so a lookup that returned null is
        // cached and not repeated.
        if (!owner.contactNames.containsKey(number)) {
            displayName = com.elvalio.itelmobiledialer.util.ContactLookup.getDisplayName(owner.getActivity(), number);
            owner.contactNames.put(number, displayName);
        } else {
            displayName = (String) owner.contactNames.get(number);
        }
        // Group rows show the group name and a member count taken from the message database;
        // otherwise an empty or null contact name falls back to the number, with the unknown label
        // in the second line.
        if (groupId != null) {
            historyViewHolder.nameView.setText(MessageDatabase.getInstance(owner.getActivity()).getGroupName(groupId));
            historyViewHolder.numberView.setText(MessageDatabase.getInstance(owner.getActivity()).getGroupMembers(groupId).length + " Participants");
        } else if (displayName == null || displayName.equals("")) {
            historyViewHolder.nameView.setText(number);
            historyViewHolder.numberView.setText(owner.getString(R.string.unknown));
        } else {
            historyViewHolder.nameView.setText(displayName);
            historyViewHolder.numberView.setText(number);
        }
        Bitmap bitmap;
        // Thumbnails are requested at 96 by 96 and cached per number, null results included; group
        // rows still load and cache one by number but show the group icon.
        if (!owner.contactImages.containsKey(number)) {
            bitmap = ProfilePictureHelper.loadThumbnail(context, number, 96, 96);
            owner.contactImages.put(number, bitmap);
        } else {
            bitmap = (Bitmap) owner.contactImages.get(number);
        }
        if (groupId != null) {
            historyViewHolder.contactImage.setImageResource(R.drawable.ic_action_group);
        } else if (bitmap == null) {
            historyViewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            historyViewHolder.contactImage.setImageBitmap(bitmap);
        }
        TextView textView = historyViewHolder.durationText;
        // Content starting with "[file]:" is shown as file-transfer state instead of text. For
        // outgoing type 0: 200 means success, 404 means failure, and anything else means ongoing.
        // For incoming types 1 and 2: 200 means success, 1000 means ongoing and 404 means failure;
        // any other code leaves the text from the view's previous bind.
        if (content.startsWith("[file]:")) {
            if (messageType == 0) {
                if (deliveryStatus == 200) {
                    textView.setText(R.string.ft_sending_successful);
                } else if (deliveryStatus == 404) {
                    textView.setText(R.string.ft_sending_failed);
                } else {
                    textView.setText(R.string.ft_sending_ongoing);
                }
            } else if (messageType == 1 || messageType == 2) {
                if (deliveryStatus == 200) {
                    textView.setText(R.string.ft_receiving_sucessful);
                } else if (deliveryStatus == 1000) {
                    textView.setText(R.string.ft_receiving_ongoing);
                } else if (deliveryStatus == 404) {
                    textView.setText(R.string.ft_receiving_failed);
                }
            }
        } else {
            textView.setText(com.elvalio.itelmobiledialer.util.SmileyParser.parse(owner.getActivity(), content));
        }
        // Unread counts come per group for group rows and per number for one-to-one rows.
        if (groupId == null) {
            unreadCount = MessageDatabase.getInstance(owner.getActivity()).getUnreadCount(number);
        } else {
            unreadCount = MessageDatabase.getInstance(owner.getActivity()).getGroupUnreadCount(groupId);
        }
        if (unreadCount > 0) {
            historyViewHolder.notificationView.setVisibility(View.VISIBLE);
            historyViewHolder.notificationView.setText(String.valueOf(unreadCount));
        } else {
            historyViewHolder.notificationView.setVisibility(View.GONE);
        }
        // Both listeners are replaced on each bind so a recycled row acts for the conversation it
        // now shows, and the check listener gets the same key that the selection check above uses.
        historyViewHolder.contentLayout.setOnClickListener(new HistoryClickListener(owner, messageId, groupId, number));
        historyViewHolder.checkBox.setOnCheckedChangeListener(new HistoryCheckListener(owner, groupId == null ? number : groupId));
    }

    /**
     * Returning false makes ListView ask isEnabled for each position instead of assuming every row
     * is enabled.
     */
    @Override // android.widget.ListAdapter
    public final boolean areAllItemsEnabled() {
        return false;
    }
}
