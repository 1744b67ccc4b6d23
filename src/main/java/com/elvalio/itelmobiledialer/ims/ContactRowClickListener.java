/*
 * Toggling the row's check box fires any change listener set on the box, so a row tap and a box
 * tap take the same path.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A tap anywhere on a people-picking row ticks or unticks it.
 */
final class ContactRowClickListener implements View.OnClickListener {
	private final ContactViewHolder holder;

	ContactRowClickListener(IMSContactSelectionAdapter adapter, ContactViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		holder.checkBox.toggle();
	}
}
