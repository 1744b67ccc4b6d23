/*
 * Ties one history row's check box to the fragment's selectedIds and selectAllCheckBox, which
 * IMSHistoryFragment owns; the listener changes them only while its row is still placed in
 * historyList.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;
import android.widget.ListView;

/**
 * A row's box adds its conversation (group id, or number of a one-to-one chat) to the selection,
 * or removes it; unticking a row also clears select all.
 */
final class HistoryCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final IMSHistoryFragment fragment;
	private final String key;

	HistoryCheckListener(IMSHistoryFragment fragment, String key) {
		this.fragment = fragment;
		this.key = key;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// A row being bound again is out of the list, so the old row's listener changes nothing.
		if (fragment.historyList.getPositionForView(button) == ListView.INVALID_POSITION) {
			return;
		}
		// Removing first and adding back only on a tick leaves the key in the selection exactly
		// when the box is ticked.
		fragment.selectedIds.remove(key);
		if (isChecked) {
			fragment.selectedIds.add(key);
		} else {
			fragment.selectAllCheckBox.setChecked(false);
		}
	}
}
