/*
 * Keeps the adapter's selectedNumbers in step with each row's check box; each row has its own
 * listener holding its number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;
import android.widget.ListView;

/**
 * A row's box adds its number to the picked numbers, or removes it.
 */
final class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final IMSContactSelectionAdapter adapter;
	private final String number;

	ContactCheckListener(IMSContactSelectionAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// A row being bound again is out of the list, so the old row's listener changes nothing.
		if (adapter.activity.contactList.getPositionForView(button) == ListView.INVALID_POSITION) {
			return;
		}
		// Removing before adding keeps a number in the collection at most once, even if it is
		// checked twice; unchecking just leaves it removed.
		adapter.selectedNumbers.remove(number);
		if (isChecked) {
			adapter.selectedNumbers.add(number);
		}
	}
}
