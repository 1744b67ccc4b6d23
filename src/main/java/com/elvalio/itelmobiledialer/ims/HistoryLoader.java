/*
 * Runs the history query off the UI thread for IMSHistoryFragment and reads the fragment's
 * searchQuery, loaderGeneration, pageSize and arguments on every load. The resulting cursor and
 * its count go back into the fragment's fields before the loader callbacks see them.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

/**
 * Loads the newest message of each conversation for IMSHistoryFragment, loaderGeneration x 50 of
 * them, newest first, kept by the search text; with the argument "groupsonly" group chats only.
 */
final class HistoryLoader extends AsyncTaskLoader {
	private final IMSHistoryFragment fragment;

	HistoryLoader(IMSHistoryFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public final Object loadInBackground() {
		// Without arguments the flag is false, so all chats are listed.
		boolean groupsOnly = fragment.getArguments() != null && fragment.getArguments().getBoolean("groupsonly");
		Cursor cursor = MessageDatabase.getInstance(getContext()).getHistory(fragment.searchQuery, groupsOnly,
				fragment.loaderGeneration * fragment.pageSize);
		// Counting here runs the query on this background thread, not later on the UI thread when
		// the list first reads the cursor.
		cursor.getCount();
		return cursor;
	}

	/**
	 * Hands the fragment the rows and their count before it compares the count with the last one.
	 */
	@Override
	public final void deliverResult(Object cursor) {
		fragment.cursor = (Cursor) cursor;
		fragment.cursorCount = fragment.cursor.getCount();
		super.deliverResult(cursor);
	}

	// Loads again each time the list starts, so a chat left or a message read shows.
	@Override
	protected final void onStartLoading() {
		forceLoad();
	}
}
