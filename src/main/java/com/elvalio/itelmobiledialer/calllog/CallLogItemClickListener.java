/*
 * Handles a tap using the number fixed when the row was bound.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A tap on a row calls its number, or in edit mode ticks the row instead.
 */
final class CallLogItemClickListener implements View.OnClickListener {
	private final CallLogAdapter adapter;
	private final String number;
	private final CallLogViewHolder holder;

	CallLogItemClickListener(CallLogAdapter adapter, String number, CallLogViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		if (adapter.fragment.editMode) {
			// Toggling the box raises its checked-change event, and the selection is updated
			// wherever that event is handled.
			holder.checkBox.toggle();
		} else {
			adapter.fragment.startCall(number);
		}
	}
}
