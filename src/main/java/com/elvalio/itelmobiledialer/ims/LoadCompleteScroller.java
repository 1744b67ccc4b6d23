/*
 * Selects the last adapter position, count minus one. With 12 messages that is row 11, the newest,
 * since the list runs oldest first.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * No older messages came: every message is loaded, and the list goes to its last row.
 */
final class LoadCompleteScroller implements Runnable {
	final SendMessageActivity activity;

	LoadCompleteScroller(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
	}
}
