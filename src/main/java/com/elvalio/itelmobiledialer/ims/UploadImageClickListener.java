/*
 * Passes a tap on the upload button to the fragment's static openImageChooser, with the fragment
 * as its argument; the listener holds no other state.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * The upload button: choose a new profile picture.
 */
final class UploadImageClickListener implements View.OnClickListener {
	private final IMSStatusFragment fragment;

	UploadImageClickListener(IMSStatusFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		IMSStatusFragment.openImageChooser(fragment);
	}
}
