/*
 * Supplies a cursor of the stored transfers. It registers a content observer with the database's
 * moneyTransferObservable when created, loads on every start and unregisters on reset.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

/**
 * Loads the stored money transfers, newest first, and loads them again whenever they change.
 */
final class TransactionLoader extends AsyncTaskLoader {
	/**
	 * Forces a new load whenever the observable reports a change; nulled once unregistered.
	 */
	private ForceLoadContentObserver observer = new ForceLoadContentObserver();

	TransactionLoader(MoneyTransferReportFragment fragment, Context context) {
		super(context);
		MessageDatabase.getInstance(context).moneyTransferObservable.registerObserver(observer);
	}

	@Override
	public Object loadInBackground() {
		Cursor cursor = MessageDatabase.getInstance(getContext()).getMoneyTransfers();
		// getCount makes the query run here on the background thread, not when the UI first
		// touches the cursor.
		cursor.getCount();
		return cursor;
	}

	@Override
	protected void onStartLoading() {
		// Loads each time it starts; no earlier result is delivered first.
		forceLoad();
	}

	@Override
	protected void onReset() {
		// The support library resets a loader twice when its fragment is removed.
		if (observer != null)
			MessageDatabase.getInstance(getContext()).moneyTransferObservable.unregisterObserver(observer);
		// With the field null, a later reset skips unregistering.
		observer = null;
	}
}
