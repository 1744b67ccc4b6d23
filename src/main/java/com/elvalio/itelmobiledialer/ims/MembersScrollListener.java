/*
 * Only the scroll state matters. A fling pauses GroupMembersFragment's shared imageLoader, and any
 * other state, idle or touch scroll, resumes it. onScroll stays empty.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * Pauses the member pictures' loading while the list is flung.
 */
final class MembersScrollListener implements AbsListView.OnScrollListener {
	private final GroupMembersFragment fragment;

	MembersScrollListener(GroupMembersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		fragment.imageLoader.setPauseWork(scrollState == SCROLL_STATE_FLING);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
