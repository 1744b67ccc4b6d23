/*
 * Handles a tap using the number fixed at binding. Calls go through the RootActivity that is the
 * parent of the fragment's activity, so the fragment must be hosted under one or the cast fails.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

/**
 * A tap on a row calls its number, or in edit mode ticks the row instead.
 */
final class ItemClickListener implements View.OnClickListener {
	private final CallLogAdapter2 adapter;
	private final String number;
	private final CallLogViewHolder2 holder;

	ItemClickListener(CallLogAdapter2 adapter, String number, CallLogViewHolder2 holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		if (adapter.fragment.editMode) {
			// Toggling raises the box's checked-change event, where the selection is updated.
			holder.selectBox.toggle();
		} else {
			((RootActivity) adapter.fragment.getActivity().getParent()).startCall(number);
		}
	}
}
