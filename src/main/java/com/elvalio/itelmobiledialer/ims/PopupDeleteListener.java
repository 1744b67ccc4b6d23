/*
 * Finds the message by the open conversation's number or group id plus pendingTimestamp, the date
 * stored at the long press. It then restarts loader 0 so the list drops the row.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Deletes the long-pressed message from the database, and the list reloads without it.
 */
final class PopupDeleteListener implements View.OnClickListener {
	final IMSPopupOptions popup;

	PopupDeleteListener(IMSPopupOptions popup) {
		super();
		this.popup = popup;
	}

	@Override
	public final void onClick(View view) {
		popup.messageStore.deleteMessage(SendMessageActivity.currentNumber, SendMessageActivity.groupId,
				SendMessageActivity.pendingTimestamp);
		// This cast holds only while the popup's context is the SendMessageActivity.
		SendMessageActivity activity = (SendMessageActivity) popup.context;
		activity.getSupportLoaderManager().restartLoader(0, null, activity);
		popup.dismiss();
	}
}
