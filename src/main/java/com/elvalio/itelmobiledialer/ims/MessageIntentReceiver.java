/*
 * Reads SendMessageActivity's static groupId, currentNumber and isGroupChat, along with its
 * instance views. For each broadcast it either refreshes the status views, restarts loader 0, or
 * finishes setting up a newly created group. Only one extra is handled per broadcast, checked in
 * the order shown.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * The hub's answers to the chat: a status change updates the status text and the active state, a
 * stored or updated message of this conversation reloads the list, and the group being created
 * gets its id and name and lets the input work.
 */
final class MessageIntentReceiver extends BroadcastReceiver {
	final SendMessageActivity activity;

	MessageIntentReceiver(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("changestatus")) {
			activity.updateStatusText(ITelMobileDialerGUI.statusText);
			activity.setActiveState(SIPProvider.registered);
		} else if (intent.hasExtra("message")) {
			String groupId = intent.getStringExtra("groupid");
			boolean thisChat;
			// A group message matches only the open group with the same id. A one-to-one message
			// matches only when no group is open and the sender number, normalized by
			// contactManager, equals currentNumber.
			if (groupId != null) {
				thisChat = groupId.equals(SendMessageActivity.groupId);
			} else {
				thisChat = SendMessageActivity.groupId == null && SendMessageActivity.currentNumber != null
						&& SendMessageActivity.currentNumber.equals(
								activity.contactManager.normalizeNumber(intent.getStringExtra("number")));
			}
			if (thisChat) {
				activity.getSupportLoaderManager().restartLoader(0, null, activity);
			}
		} else if (intent.hasExtra("groupcreated")) {
			// Only a group chat that has no id yet takes the created id. Once the id is set, later
			// "groupcreated" broadcasts are ignored.
			if (SendMessageActivity.isGroupChat && SendMessageActivity.groupId == null) {
				SendMessageActivity.groupId = intent.getStringExtra("groupcreated");
				activity.groupName = intent.getStringExtra("groupname");
				activity.nameView.setText(activity.groupName);
				activity.messageInput.setEnabled(true);
				activity.messageInput.setHint(null);
				SendMessageActivity.showSendingLayout(activity);
				activity.getSupportLoaderManager().restartLoader(0, null, activity);
			}
		}
	}
}
