/*
 * Reads the static SendMessageActivity.groupId, so it leaves whichever group is open when clicked.
 * The command is sent before finish() closes the screen.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Leaves the group through the hub and closes the chat.
 */
final class LeaveChatClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	LeaveChatClickListener(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		SendMessageActivity.sendDialerCommand(activity, "leavegroup", SendMessageActivity.groupId);
		activity.finish();
	}
}
