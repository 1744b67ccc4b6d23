/*
 * Copies SendMessageActivity.defaultText, which the last long press set, as plain text labelled
 * "message" through the system clipboard service, then closes the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Copies the long-pressed message to the clipboard.
 */
final class PopupCopyListener implements View.OnClickListener {
	final IMSPopupOptions popup;

	PopupCopyListener(IMSPopupOptions popup) {
		super();
		this.popup = popup;
	}

	@Override
	public final void onClick(View view) {
		ClipboardManager clipboard = (ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("message", SendMessageActivity.defaultText));
		popup.dismiss();
	}
}
