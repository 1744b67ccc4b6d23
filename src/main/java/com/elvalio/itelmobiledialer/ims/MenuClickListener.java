/*
 * Passes any click on its view to SendMessageActivity.toggleOptionsLayout and keeps no state of
 * its own.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	MenuClickListener(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.toggleOptionsLayout();
	}
}
