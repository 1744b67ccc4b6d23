/*
 * Reads the conversation keys and the page count from SendMessageActivity at load time, so a
 * restartLoader after any of them changes uses the new values. The count is written into
 * cursorPosition from the loader thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

/**
 * Loads the open conversation: the newest currentLoadCount x 50 messages, oldest first, by group
 * id for a group chat and by number otherwise. The row count goes to cursorPosition and the
 * conversation is marked read. The cursor is closed when the loader is reset, after the list has
 * taken the next one.
 */
final class MessageLoader extends AsyncTaskLoader {
	final SendMessageActivity activity;
	private Cursor cursor;

	MessageLoader(Context context, SendMessageActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final Object loadInBackground() {
		MessageDatabase db = MessageDatabase.getInstance(getContext());
		Cursor cursor = db.getMessages(SendMessageActivity.currentNumber, SendMessageActivity.groupId,
				activity.currentLoadCount * 50);
		activity.cursorPosition = cursor.getCount();
		// Every load marks the conversation read again, including paging and reloads after a new
		// message.
		db.markMessagesRead(SendMessageActivity.currentNumber, SendMessageActivity.groupId);
		return cursor;
	}

	@Override
	public final void deliverResult(Object data) {
		cursor = (Cursor) data;
		super.deliverResult(data);
	}

	@Override
	protected final void onStartLoading() {
		// No cached result is kept, so each start queries the database again.
		forceLoad();
	}

	@Override
	protected final void onReset() {
		if (cursor != null) {
			cursor.close();
		}
	}
}
