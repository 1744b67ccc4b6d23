/*
 * A Runnable, so the scroll can run after the adapter already holds the new message.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Shows the message just sent: the list goes to its last row.
 */
final class SentMessageScroller implements Runnable {
	final SendMessageActivity activity;

	SentMessageScroller(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// getCount() - 1 is the last row's position; with an empty adapter it is -1.
		activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
	}
}
