/*
 * Runs when a member row's remove control is tapped. The adapter's owning fragment does all the
 * work, so the listener only carries the adapter and the member's number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Removes a member from the group: "removegroupmember" to the hub, and the row leaves the list.
 */
final class RemoveMemberClickListener implements View.OnClickListener {
	private final GroupMembersAdapter adapter;
	private final String number;

	RemoveMemberClickListener(GroupMembersAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public final void onClick(View v) {
		GroupMembersFragment owner = adapter.owner;
		GroupMembersFragment.sendDialerExtraPair(owner, "removegroupmember", owner.groupId, number);
		// The number leaves the fragment's list before loader 0 restarts with the fragment as
		// callbacks, so the rebuilt list no longer shows it.
		owner.numbers.remove(number);
		owner.getLoaderManager().restartLoader(0, null, owner);
	}
}
