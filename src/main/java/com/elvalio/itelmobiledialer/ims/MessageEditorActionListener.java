/*
 * Sends on every editor action, whatever the actionId or key event, and returns true so the action
 * is treated as handled here.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's send or enter key sends the typed text.
 */
final class MessageEditorActionListener implements TextView.OnEditorActionListener {
	final SendMessageActivity activity;

	MessageEditorActionListener(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		SendMessageActivity.sendTextMessage(activity);
		return true;
	}
}
