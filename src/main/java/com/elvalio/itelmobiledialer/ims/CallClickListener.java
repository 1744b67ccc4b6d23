/*
 * One listener per member row, holding its number; a click hands it to sendDialerExtra under
 * startcall, the same key RootActivity broadcasts with.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Calls a group member: the number goes to the hub as "startcall".
 */
final class CallClickListener implements View.OnClickListener {
	private final GroupMembersAdapter adapter;
	private final String number;

	CallClickListener(GroupMembersAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public final void onClick(View v) {
		GroupMembersFragment.sendDialerExtra(adapter.owner, "startcall", number);
	}
}
