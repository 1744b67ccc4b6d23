/*
 * Builds the intent that opens SendMessageActivity for a tapped history row, picking its extras
 * from the group id or number captured when the row was bound.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

/**
 * A tap on a history row opens its chat: the group's, with its name and members, or the number's.
 */
final class HistoryClickListener implements View.OnClickListener {
	private final IMSHistoryFragment fragment;
	private final String groupId;
	private final String number;

	HistoryClickListener(IMSHistoryFragment fragment, long messageId, String groupId, String number) {
		this.fragment = fragment;
		this.groupId = groupId;
		this.number = number;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), SendMessageActivity.class);
		// A non-null group id wins over the number, and the group's name and members are read from
		// MessageDatabase at tap time, not at bind time.
		if (groupId != null) {
			MessageDatabase db = MessageDatabase.getInstance(fragment.getActivity());
			intent.putExtra("groupid", groupId);
			intent.putExtra("groupname", db.getGroupName(groupId));
			intent.putExtra("selectednumbers", db.getGroupMembers(groupId));
		} else {
			intent.putExtra("number", number);
		}
		fragment.startActivity(intent);
	}
}
