/*
 * Reads scrollIndex when it runs, not when it is created, so the value SendMessageActivity stored
 * last decides which row is selected.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * After older messages came in above, the list goes to scrollIndex, so the rows that were shown
 * stay near the top instead of jumping to the oldest message.
 */
final class LoadMoreScroller implements Runnable {
	final SendMessageActivity activity;

	LoadMoreScroller(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.messageList.setSelection(activity.scrollIndex);
	}
}
