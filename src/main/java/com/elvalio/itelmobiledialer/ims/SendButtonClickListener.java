package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Sends the typed text when the send button is tapped. All of the sending is done by
 * SendMessageActivity's static sendTextMessage, which is given the activity.
 */
final class SendButtonClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	SendButtonClickListener(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		SendMessageActivity.sendTextMessage(activity);
	}
}
