/*
 * Handles the status note dialog's negative button by cancelling the dialog. The fragment passed
 * in is not kept.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/**
 * Cancel in the status note dialog: the note stays as it was.
 */
final class StatusCancelListener implements DialogInterface.OnClickListener {
	StatusCancelListener(IMSStatusFragment fragment) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
