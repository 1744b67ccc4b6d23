/*
 * IMSFragmentActivity registers and unregisters this receiver. Broadcasts without a true "message"
 * extra are ignored, and the others restart both history loaders through onHistoryChanged.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the chat lists when the hub has stored a message or changed its delivery status.
 */
final class HistoryRefreshReceiver extends BroadcastReceiver {
	private final IMSFragmentActivity activity;

	HistoryRefreshReceiver(IMSFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getBooleanExtra("message", false)) {
			activity.onHistoryChanged();
		}
	}
}
