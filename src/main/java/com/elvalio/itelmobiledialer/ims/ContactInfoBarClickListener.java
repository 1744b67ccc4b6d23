/*
 * Reacts to a tap on the chat's contact bar, using SendMessageActivity's static chat state:
 * isGroupChat, groupId and currentNumber.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;

import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;

/**
 * A group chat shows its members dialog (the participants while the group is being created); a
 * one-to-one chat opens the contact's details, found by the chat's number.
 */
final class ContactInfoBarClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	ContactInfoBarClickListener(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (SendMessageActivity.isGroupChat) {
			// A null groupId means the group has no id yet, so the members come from the
			// activity's participants array, not from contactManager.
			String[] members = SendMessageActivity.groupId == null ? activity.participants
					: activity.contactManager.getGroupMembers(SendMessageActivity.groupId);
			SendMessageActivity.showGroupDialog(activity, members);
		} else {
			Intent intent = new Intent(activity, ShowDetailsActivity.class);
			Cursor cursor = activity.getContentResolver().query(
					Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(SendMessageActivity.currentNumber)),
					new String[] { PhoneLookup._ID, PhoneLookup.LOOKUP_KEY }, null, null, null);
			// With a null cursor or no matching contact, the details screen still opens, just
			// without _id and lookup; the cursor is closed either way.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					intent.putExtra("_id", cursor.getLong(0));
					intent.putExtra("lookup", cursor.getString(1));
				}
				cursor.close();
			}
			// The name comes from the activity's contactNames map, so it is null when the number
			// has no entry there.
			intent.putExtra("name", (String) activity.contactNames.get(SendMessageActivity.currentNumber));
			activity.startActivity(intent);
		}
	}
}
