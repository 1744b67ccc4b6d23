/*
 * Reads participants and groupName when it runs, not when it is built, so changes made in between
 * are the ones sent.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Asks the hub to create the group of this new group chat, with its participants and name.
 */
final class CreateGroupRunnable implements Runnable {
	final SendMessageActivity activity;

	CreateGroupRunnable(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		SendMessageActivity.createGroup(activity, activity.participants, activity.groupName);
	}
}
