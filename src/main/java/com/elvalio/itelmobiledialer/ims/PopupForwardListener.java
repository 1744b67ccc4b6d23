/*
 * Only sets two static fields and closes the popup. The contact pick and the forwarding happen
 * where SendMessageActivity reads pendingContactPick and composeText.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Keeps the long-pressed message as the text to compose; once the popup is closed the activity
 * picks the contact to forward it to.
 */
final class PopupForwardListener implements View.OnClickListener {
	final IMSPopupOptions popup;

	PopupForwardListener(IMSPopupOptions popup) {
		super();
		this.popup = popup;
	}

	@Override
	public final void onClick(View view) {
		SendMessageActivity.composeText = SendMessageActivity.defaultText;
		SendMessageActivity.pendingContactPick = true;
		popup.dismiss();
	}
}
