/*
 * Passes the clicked button itself to toggleBottomPanel, the same call that the file transfer
 * button makes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class EmoticonButtonClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	EmoticonButtonClickListener(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		SendMessageActivity.toggleBottomPanel(activity, view);
	}
}
