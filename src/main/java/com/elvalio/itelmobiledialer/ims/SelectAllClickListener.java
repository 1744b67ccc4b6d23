/*
 * Rebuilds the history fragment's selection from the select-all box's state, then redraws the list
 * so each row's check mark follows.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.view.View;

/**
 * The select-all box: ticked, it ticks every loaded conversation; cleared, it clears the selection.
 */
final class SelectAllClickListener implements View.OnClickListener {
	private final IMSHistoryFragment fragment;

	SelectAllClickListener(IMSHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// The selection is cleared on both branches: unticking leaves nothing selected, and
		// ticking refills from an empty set without duplicates.
		fragment.selectedIds.clear();
		Cursor cursor = fragment.historyAdapter.getCursor();
		if (fragment.selectAllCheckBox.isChecked() && cursor != null) {
			// Moving to -1 first makes moveToNext visit every row, wherever the adapter left the
			// cursor.
			for (cursor.moveToPosition(-1); cursor.moveToNext();) {
				String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
				// Group conversations are keyed by groupid; a one-to-one row has a null groupid
				// and is keyed by its number instead.
				fragment.selectedIds.add(groupId == null ? cursor.getString(cursor.getColumnIndex("number")) : groupId);
			}
		}
		fragment.historyAdapter.notifyDataSetChanged();
	}
}
