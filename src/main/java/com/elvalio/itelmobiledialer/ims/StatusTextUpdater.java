/*
 * Wraps a status string in a Runnable so it can be applied later. run looks up R.id.status_text
 * each time, so the activity's layout must contain that TextView.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * Shows the registration status text in the chat's status strip.
 */
final class StatusTextUpdater implements Runnable {
	final SendMessageActivity activity;
	private final String text;

	StatusTextUpdater(SendMessageActivity activity, String text) {
		super();
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {
		((TextView) activity.findViewById(R.id.status_text)).setText(text);
	}
}
