/*
 * Loads access-number call logs for CallLogFragment. loadInBackground asks MessageDatabase for
 * pageNumber x 50 rows, and deliverResult puts the cursor and its count into cursor and lastCount.
 * An observer on callLogObservable forces a reload on every change until onReset unregisters it.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

/**
 * Loads the newest pageNumber x 50 access-number call logs (type 3) for CallLogFragment,
 * newest first, and loads them again whenever the call logs change.
 */
final class CallLogCursorLoader extends AsyncTaskLoader {
	private final CallLogFragment fragment;
	private ForceLoadContentObserver observer = new ForceLoadContentObserver();
	private final android.database.ContentObservable callLogs;

	CallLogCursorLoader(CallLogFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
		callLogs = MessageDatabase.getInstance(context).callLogObservable;
		callLogs.registerObserver(observer);
	}

	@Override
	public Object loadInBackground() {
		// With pageNumber 2 the limit is 100 rows, so each page adds 50.
		Cursor cursor = MessageDatabase.getInstance(getContext()).getCallLogs(3, 3, fragment.pageNumber * 50);
		// Counting here makes the query run on the loader's thread rather than on the first read
		// by the list.
		cursor.getCount();
		return cursor;
	}

	/**
	 * Hands the fragment the rows and their count before it compares the count with the last one.
	 */
	@Override
	public void deliverResult(Object cursor) {
		fragment.cursor = (Cursor) cursor;
		fragment.lastCount = fragment.cursor.getCount();
		super.deliverResult(cursor);
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Override
	protected void onReset() {
		// A loader that was replaced while loading is reset twice.
		if (observer != null)
			callLogs.unregisterObserver(observer);
		observer = null;
	}
}
