/*
 * Each grid cell gets its own listener that holds its position. The activity of the adapter's
 * parent fragment must implement FileTransferListener, or the cast on click fails.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Hands the clicked sharing option, by its position in the grid, to the activity.
 */
final class SharingIconClickListener implements View.OnClickListener {
	final MultimediaSharingAdapter adapter;
	/**
	 * Fixed when the listener is built, so a cell showing a different option needs a new listener.
	 */
	private final int position;

	SharingIconClickListener(MultimediaSharingAdapter adapter, int position) {
		super();
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		((FileTransferListener) adapter.parent.getActivity()).onFileTransferOptionSelected(position);
	}
}
