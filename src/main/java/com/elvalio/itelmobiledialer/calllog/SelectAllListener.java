/*
 * Clears the fragment's selection, refills it with every loaded row's id when the box is ticked,
 * then tells the adapter its data changed so the visible rows rebind and show the new state.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * The select-all box: ticked, it selects every loaded row; cleared, it clears the selection.
 */
final class SelectAllListener implements View.OnClickListener {
	private final CallLogFragment fragment;

	SelectAllListener(CallLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.selectedIds.clear();
		if (fragment.selectAllBox.isChecked()) {
			for (int i = 0; i < fragment.adapter.getCount(); i++) {
				fragment.selectedIds.add(Long.valueOf(fragment.adapter.getItemId(i)));
			}
		}
		fragment.adapter.notifyDataSetChanged();
	}
}
