/*
 * Binds one row of the message history list per cursor row. A row shows a day header, a name or
 * group name, a number or participant count, the time, a direction icon, a photo, the message text
 * with smileys and an unread badge. The adapter reads and writes state on its IMSHistoryFragment:
 * the list's scroll position, the selection mode and selected ids, and the cursor count and loaded
 * flag that drive paging. Contact names and photos are looked up once per number and kept in two
 * maps for the adapter's lifetime. Group names, member counts and unread counts are queried from
 * MessageDatabase on each bind.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.SmileyParser;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class IMSHistoryAdapter2 extends android.support.v4.widget.CursorAdapter {
	final IMSHistoryFragment fragment;
	/**
	 * Keyed by number. Lookups use containsKey rather than a null check, so a number with no
	 * contact caches null and is not looked up again.
	 */
	private HashMap nameCache = new HashMap();
	private HashMap photoCache = new HashMap();
	
	public IMSHistoryAdapter2(IMSHistoryFragment ims_history_fragment) {
	    super(ims_history_fragment.getActivity(), null, false);
	    this.fragment = ims_history_fragment;	    
	}
	
	public final boolean areAllItemsEnabled() {
	    return false;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
	    // savedState is the Bundle the fragment kept in onCreate.
	    LayoutInflater layoutInflater = fragment.getLayoutInflater(fragment.savedState);
	    View view = layoutInflater.inflate(R.layout.ims_history_items,
		    null);
	    HistoryViewHolder holder = new HistoryViewHolder();
	    holder.headerText = (TextView) view.findViewById(R.id.pcl_header);
	    holder.selectBox = (CheckBox) view.findViewById(R.id.item_select);
	    holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
	    holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
	    holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
	    holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
	    holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
	    holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
	    holder.notificationText = (TextView) view.findViewById(R.id.notification);
	    holder.contentLayout = (LinearLayout) view.findViewById(R.id.pcl_content);
	    holder.headerLayout = (LinearLayout) view.findViewById(R.id.header);
	    view.setTag(holder);
	    return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
	    HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
	    
	    // Each bind records the first visible position and the top offset of the first child, or 0
	    // when the list has no children. onLoadFinished uses these to put the list back in the
	    // same place after a reload.
	    this.fragment.scrollPosition = this.fragment.historyList.getFirstVisiblePosition();
	    View v = this.fragment.historyList.getChildAt(0);
	    fragment.scrollOffset = (v == null) ? 0 : v.getTop();
	    
	    // Leaving select mode also unchecks the box, so a recycled row shows no stale tick.
	    if(fragment.selectionMode == true){
		holder.selectBox.setVisibility(View.VISIBLE);
	    }
	    else
	    {
		holder.selectBox.setVisibility(View.GONE);
		holder.selectBox.setChecked(false);
	    }
	    
	    // Binding the last row while cursorLoaded is false makes the same restartLoader(0, ...) call
	    // filterHistory uses to reload.
	    if((cursor.getPosition()==(fragment.cursorCount -1))&&(fragment.cursorLoaded!=true)){
		    // For example, with cursorCount 50, binding position 49 restarts the loader. Once
		    // onLoadFinished sees an unchanged count it sets cursorLoaded, and the last row stops
		    // triggering reloads.
		    fragment.getLoaderManager().restartLoader(0, null, fragment);	
	    }
	    
	    String number = cursor.getString(cursor.getColumnIndex("number"));
	    String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
	    int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
	    long messageTime = cursor.getLong(cursor.getColumnIndex("date"));
	    long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
	    String groupId = cursor.getString(cursor.getColumnIndex("groupid"));

	    SimpleDateFormat dateFormat;
	    String messageDate;
	    
	    // a date header is shown above the first message of each day
	    int pos = cursor.getPosition();
	    
	    dateFormat = new SimpleDateFormat("dd, MMM yyyy");
	    messageDate = dateFormat.format(cursor.getLong(cursor
		    .getColumnIndex("date")));
	    String prevMsgDate = "";
	    // Peeks at the previous row's date. At position 0, moveToPosition(-1) returns false and
	    // prevMsgDate stays empty, so the first row always gets a header.
	    if (cursor.moveToPosition(pos - 1)) {
		SimpleDateFormat dateFormat2 = new SimpleDateFormat(
			"dd, MMM yyyy");
		prevMsgDate = dateFormat2.format(cursor.getLong(cursor
			.getColumnIndex("date")));
	    }
	    // The cursor must return to pos because the column reads below and CursorAdapter expect it
	    // to sit on the row being bound.
	    cursor.moveToPosition(pos);
	    // Days are compared as "dd, MMM yyyy" strings, so messages from the same calendar day
	    // share one header.
	    if (prevMsgDate.equalsIgnoreCase("")
		    || !messageDate.equalsIgnoreCase(prevMsgDate)) {
		holder.headerLayout.setVisibility(View.VISIBLE);
		SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd, MMM yyyy");
		String MsgDate = dateFormat3.format(messageTime);
		
		
		if(MsgDate.equals(dateFormat3.format(new Date())))
		{
		    // The header reads today when the date string matches now, and yesterday when it
		    // matches now minus 24*60*60*1000 = 86,400,000 ms. Any other day keeps the formatted
		    // date.
		    MsgDate = fragment.getString(R.string.today);
		}
		else if(MsgDate.equals(dateFormat3.format(new Date(System.currentTimeMillis() - 24* 60 * 60 * 1000))))
		{
		    MsgDate = fragment.getString(R.string.yesterday);
		}
		
		holder.headerText.setText(MsgDate);
	    } else {
		holder.headerLayout.setVisibility(View.GONE);
	    }


	    // Selection is keyed by groupId, or by number for a one-to-one chat, not by message id.
	    holder.groupId = groupId;
	    if(fragment.selectedIds.contains(groupId == null ? number : groupId)){
		holder.selectBox.setChecked(true);
	    } else
	    {
		holder.selectBox.setChecked(false);
	    }


	    // Uses the short time format of the default locale.
	    holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT)
		    .format(new Date((long) (messageTime))));

	    // Types 1 and 2 both use the incoming icon, and 0 uses the outgoing one.
	    if (messageType == 1) {
		holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
	    } else if (messageType == 0) {
		holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
	    } else if (messageType == 2) {
		holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
	    }

	    String contactName;
	    // The name lookup runs for group rows too, although only one-to-one rows display it.
	    if (!nameCache.containsKey(number)) {
		contactName = ContactLookup.getContactName(
			fragment.getActivity(), number);
		nameCache.put(number, contactName);
	    } else {
		contactName = (String) nameCache.get(number);
	    }

	    if (groupId != null) {
		holder.nameText.setText(MessageDatabase.getInstance(fragment.getActivity()).getGroupName(groupId));
		// For example, a group whose getGroupMembers returns three entries shows "3 Participants".
		holder.numberText.setText(MessageDatabase.getInstance(fragment.getActivity()).getGroupMembers(groupId).length + " Participants");

	    } else {
		// A number without a contact name shows the number as the name and the unknown string on
		// the number line.
		if (contactName == null || contactName.equals("")) {

		    holder.nameText.setText(number);
		    holder.numberText.setText(fragment.getString(R.string.unknown));
		} else {

		    holder.nameText.setText(contactName);
		    holder.numberText.setText(number);
		}
	    }

	    Bitmap imageView;
	    if (!photoCache.containsKey(number)) {
		imageView = ContactLookup.getContactPhoto(
			fragment.getActivity(), number);
		photoCache.put(number, imageView);
	    } else {
		imageView = (Bitmap) photoCache.get(number);
	    }
	    
	    // Group rows always show the group icon. For one-to-one rows, a null cached photo falls
	    // back to the no-image picture.
	    if (groupId != null) {
		holder.contactImage.setImageResource(R.drawable.ic_action_group);
	    } else {
		if (imageView == null) {
		    holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
		    holder.contactImage.setImageBitmap(imageView);
		}
	    }

	    holder.durationText.setText(SmileyParser.getSmiledText(context, messageContent));

	    int unreadCount;
	    // Unread counts are read from the database on every bind, by number for one-to-one rows
	    // and by group id for group rows.
	    if (groupId == null) {
		unreadCount = MessageDatabase.getInstance(
			fragment.getActivity()).getUnreadCount(number);
	    } else {
		unreadCount = MessageDatabase.getInstance(
			fragment.getActivity()).getGroupUnreadCount(groupId);
	    }

	    // The badge shows the count as text and is hidden at 0 or below.
	    if (unreadCount > 0) {
		holder.notificationText.setVisibility(View.VISIBLE);
		holder.notificationText.setText(unreadCount + "");
	    } else {
		holder.notificationText.setVisibility(View.GONE);
	    }
	    
	    holder.contentLayout.setOnClickListener(new HistoryClickListener(fragment, messageId,
		    groupId, number));
	    // The check listener gets the same key that selectedIds is tested with above, so a ticked
	    // box and the stored selection agree.
	    holder.selectBox.setOnCheckedChangeListener(new HistoryCheckListener(fragment, groupId == null ? number : groupId));
	}

}
