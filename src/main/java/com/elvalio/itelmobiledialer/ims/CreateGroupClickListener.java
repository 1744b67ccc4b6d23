/*
 * Started through the fragment, not its activity, so the result reaches IMSHistoryFragment;
 * AddPeopleClickListener uses the same code 1001 from the chat screen.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks the people of a new group; the result comes back to the fragment under request 1001.
 */
final class CreateGroupClickListener implements View.OnClickListener {
	private final IMSHistoryFragment fragment;

	CreateGroupClickListener(IMSHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.startActivityForResult(new Intent(fragment.getActivity(), IMSPeopleSelectionActivity.class), 1001);
	}
}
