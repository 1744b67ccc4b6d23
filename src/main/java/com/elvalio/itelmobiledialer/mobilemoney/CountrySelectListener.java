/*
 * Listens to the country spinner: it stores the country id in the input fragment and asks the
 * fragment to load that country's transaction details.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the chosen country's id (0 while none is chosen) and fetches its transaction types.
 */
final class CountrySelectListener implements AdapterView.OnItemSelectedListener {
	CountrySelectListener(MoneyTransferInputFragment moneytransferinputfragment) {
		super();
		fragment = moneytransferinputfragment;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		// The id is taken from MoneyTransferActivity.transactionTypes at the spinner position, so
		// that shared list must hold the country items in spinner order.
		fragment.selectedCountry = ((LookupItem)MoneyTransferActivity.transactionTypes.get(position)).getId();
		// Each reported selection starts a fetch for the new id.
		fragment.loadTransactionDetails();
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
		// No fetch happens here; the fragment keeps the types it last received.
		fragment.selectedCountry = 0;
	}

	final MoneyTransferInputFragment fragment;
}
