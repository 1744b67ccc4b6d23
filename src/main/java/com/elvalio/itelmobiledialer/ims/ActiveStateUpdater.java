/*
 * Sets the chat's active_state image to the drawable id it was given; it changes a view, so it
 * must run on the main thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * Shows the active or inactive image in the chat's status strip.
 */
final class ActiveStateUpdater implements Runnable {
	final SendMessageActivity activity;
	private final int imageId;

	ActiveStateUpdater(SendMessageActivity activity, int imageId) {
		super();
		this.activity = activity;
		this.imageId = imageId;
	}

	@Override
	public final void run() {
		((ImageView) activity.findViewById(R.id.active_state)).setImageResource(imageId);
	}
}
