/*
 * Each bubble gets its own listener holding that message's date and text. A long press copies them
 * into SendMessageActivity's static fields, where the popup's copy, delete and forward listeners
 * read them.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.Gravity;
import android.view.View;

/**
 * Opens the copy / delete / forward popup for one message, above its bubble or below it when there
 * is no room. The message is kept in pendingTimestamp and defaultText for the popup's buttons.
 */
final class MessageLongClickListener implements View.OnLongClickListener {
	final SendMessageActivity activity;
	private final long date;
	private final String content;

	MessageLongClickListener(SendMessageActivity activity, long date, String content) {
		super();
		this.activity = activity;
		this.date = date;
		this.content = content;
	}

	@Override
	public final boolean onLongClick(View view) {
		SendMessageActivity.pendingTimestamp = date;
		SendMessageActivity.defaultText = content;
		activity.anchorBounds = SendMessageActivity.getViewBounds(view);
		// For example, with top 30, popupOffsetY -120 and statusBarHeight 50, y is -90. That is
		// under 50, so the popup goes at the bubble's bottom instead.
		int y = activity.anchorBounds.top + activity.popupOffsetY;
		if (y < activity.statusBarHeight) {
			y = activity.anchorBounds.bottom;
		}
		activity.popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
				activity.anchorBounds.left + activity.popupMargin, y);
		return true;
	}
}
