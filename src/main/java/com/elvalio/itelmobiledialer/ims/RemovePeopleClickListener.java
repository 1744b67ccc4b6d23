/*
 * Opens the people picker from the options panel; the activity's onActivityResult has to handle
 * request code 1002.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks, among the group's members, the people to remove; the result comes back under request
 * 1002.
 */
final class RemovePeopleClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	RemovePeopleClickListener(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The options panel is closed first so it does not stay open behind the picker.
		activity.toggleOptionsLayout();
		Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
		// The picker's choices are the current members of the static SendMessageActivity.groupId,
		// under the "groupmembers" extra.
		intent.putExtra("groupmembers", activity.contactManager.getGroupMembers(SendMessageActivity.groupId));
		activity.startActivityForResult(intent, 1002);
	}
}
