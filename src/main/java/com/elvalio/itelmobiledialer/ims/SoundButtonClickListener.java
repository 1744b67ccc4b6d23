package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Toggles the bottom panel when the sound button is tapped, passing the tapped view and the
 * activity to SendMessageActivity's static toggleBottomPanel.
 */
final class SoundButtonClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	SoundButtonClickListener(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		SendMessageActivity.toggleBottomPanel(activity, view);
	}
}
