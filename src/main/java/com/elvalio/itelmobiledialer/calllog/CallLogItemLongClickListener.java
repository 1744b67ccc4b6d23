/*
 * Hands the long-pressed row to the list, which opens its context menu.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A long press on a row opens the list's context menu for that row.
 */
final class CallLogItemLongClickListener implements View.OnLongClickListener {
	private final CallLogAdapter adapter;

	CallLogItemLongClickListener(CallLogAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onLongClick(View v) {
		// Returns whether a menu was shown; true consumes the long press, so the tap action
		// doesn't also run.
		return adapter.fragment.listView.showContextMenuForChild(v);
	}
}
