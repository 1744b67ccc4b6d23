/*
 * Each row gets its own listener holding that row's number and holder, so a tap needs no lookup;
 * the fragment's edit mode decides between ticking and calling.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

/**
 * A tap on a row calls its number, or in edit mode ticks the row instead.
 */
final class VoipItemClickListener implements View.OnClickListener {
	private final VoipCallLogAdapter adapter;
	private final String number;
	private final VoipViewHolder holder;

	VoipItemClickListener(VoipCallLogAdapter adapter, String number, VoipViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		if (adapter.fragment.editMode) {
			// toggle flips the box's checked state, so any check listener on the box runs as it
			// would for a tap on the box.
			holder.checkBox.toggle();
		} else {
			((RootActivity) adapter.fragment.getActivity().getParent()).startCall(number);
		}
	}
}
