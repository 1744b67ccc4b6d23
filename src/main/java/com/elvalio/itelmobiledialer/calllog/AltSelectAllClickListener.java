/*
 * Rebuilds the fragment's checkedIds from the select-all box's state, then refreshes the adapter
 * so the rows are bound again.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * The select-all box: ticked, it selects every loaded row; cleared, it clears the selection.
 */
final class AltSelectAllClickListener implements View.OnClickListener {
	private final CallLogAltFragment fragment;

	AltSelectAllClickListener(CallLogAltFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.checkedIds.clear();
		if (fragment.selectAllCheckBox.isChecked()) {
			// Only the adapter's current rows count, so rows of later pages stay unselected.
			for (int i = 0; i < fragment.adapter.getCount(); i++) {
				fragment.checkedIds.add(Long.valueOf(fragment.adapter.getItemId(i)));
			}
		}
		fragment.adapter.notifyDataSetChanged();
	}
}
