/*
 * Each member row gets its own listener holding that row's number; a click passes it, with the
 * adapter's owner, to GroupMembersFragment.addToContacts.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Offers a group member's number to the contacts.
 */
final class AddContactClickListener implements View.OnClickListener {
	private final GroupMembersAdapter adapter;
	private final String number;

	AddContactClickListener(GroupMembersAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public final void onClick(View v) {
		GroupMembersFragment.addToContacts(adapter.owner, number);
	}
}
