/*
 * Tracks whether the list is flinging. Once a fling gives way to touch scrolling or rest, it calls
 * notifyDataSetChanged once on the given adapter.
 */
package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Notes while a list is flung, and redraws the adapter's rows once scrolling comes to rest, so
 * rows bound during the fling show their finished content.
 */
public final class ScrollPauseListener implements AbsListView.OnScrollListener {

	private final BaseAdapter adapter;
	/**
	 * Public, so code outside the listener can read whether a fling is in progress.
	 */
	public boolean paused = false;

	public ScrollPauseListener(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_FLING) {
			paused = true;
		} else if (paused) {
			// Only the first non-fling state after a fling notifies; idle and touch changes
			// without a fling do nothing.
			paused = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
