/*
 * One listener serves the whole adapter. It finds the row that fired by asking the list for the
 * button's position, then stores that row's id from the adapter, so the selection holds call ids
 * rather than positions.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CompoundButton;
import android.widget.ListView;

/**
 * A row's box adds its call id (a Long) to the fragment's selection, or removes it; unticking a
 * row also clears select all.
 */
final class VoipItemCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final VoipCallLogAdapter adapter;

	VoipItemCheckListener(VoipCallLogAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// A row being bound again is out of the list, so the old row's listener changes nothing.
		int position = adapter.fragment.listView.getPositionForView(button);
		if (position == ListView.INVALID_POSITION) {
			return;
		}
		Long callId = Long.valueOf(adapter.getItemId(position));
		// Removed first, so a repeated tick can't add the id twice.
		adapter.fragment.checkedIds.remove(callId);
		if (isChecked) {
			adapter.fragment.checkedIds.add(callId);
		} else {
			// setChecked is not a click, so no click listener on the box runs, and the other
			// ticked rows keep their ids.
			adapter.fragment.selectAllCheckBox.setChecked(false);
		}
	}
}
