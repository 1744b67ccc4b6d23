/*
 * Loads call logs for CallLogAltFragment. loadInBackground asks MessageDatabase for loadGeneration
 * x 50 rows, and deliverResult stores the cursor and its count on the fragment. An observer on the
 * database's callLogObservable forces a reload on every change until onReset unregisters it.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

/**
 * Loads the newest loadGeneration x 50 VoIP call logs (types 0 to 2) for CallLogAltFragment,
 * newest first, and loads them again whenever the call logs change.
 */
final class CallLogAltCursorLoader extends AsyncTaskLoader {
	private final CallLogAltFragment fragment;
	private ForceLoadContentObserver observer = new ForceLoadContentObserver();
	private final android.database.ContentObservable callLogs;

	CallLogAltCursorLoader(CallLogAltFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
		callLogs = MessageDatabase.getInstance(context).callLogObservable;
		callLogs.registerObserver(observer);
	}

	@Override
	public Object loadInBackground() {
		// The row limit grows a page at a time: a loadGeneration of 3 asks for 150 rows.
		Cursor cursor = MessageDatabase.getInstance(getContext()).getCallLogs(0, 2, fragment.loadGeneration * 50);
		// Counting here runs the query on the loader's thread instead of when the list first reads
		// it.
		cursor.getCount();
		return cursor;
	}

	/**
	 * Hands the fragment the rows and their count before it compares the count with the last one.
	 */
	@Override
	public void deliverResult(Object cursor) {
		fragment.cursor = (Cursor) cursor;
		fragment.cursorCount = fragment.cursor.getCount();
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
