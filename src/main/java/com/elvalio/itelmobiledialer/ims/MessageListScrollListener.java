/*
 * Drives paging of SendMessageActivity from scroll callbacks: it marks the loader ready and raises
 * currentLoadCount, which MessageLoader multiplies by 50.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * Once the list shows rows the loader's deliveries may scroll it. At the top of a full load the
 * next 50 older messages are asked for, once. Image work pauses while the list is flung.
 */
final class MessageListScrollListener implements AbsListView.OnScrollListener {
	final SendMessageActivity activity;

	MessageListScrollListener(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (totalItemCount == 0) {
			return;
		}
		SendMessageActivity.markLoaderReady(activity);
		// With currentLoadCount 2 the last load asked for 100 rows. Reaching row 0 with 100 rows
		// raises the count to 3, so 150 are asked for. A load that returned 80 rows has nothing
		// older left, and this check stays false.
		if (firstVisibleItem == 0 && visibleItemCount < totalItemCount
				&& totalItemCount >= activity.currentLoadCount * 50) {
			activity.currentLoadCount++;
			activity.getSupportLoaderManager().restartLoader(0, null, activity);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		activity.imageLoader.setPauseWork(scrollState == SCROLL_STATE_FLING);
	}
}
