/*
 * The report fragment must be attached to a MoneyTransferActivity for the cast to succeed. Nothing
 * changes on screen at the click itself; the page changes only when the answer to startReportLoad
 * arrives.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Starts a new transfer: the country list is fetched, and its arrival opens the input page.
 */
final class NewTransferClickListener implements View.OnClickListener {
	NewTransferClickListener(MoneyTransferReportFragment moneytransferreportfragment) {
		super();
		fragment = moneytransferreportfragment;
	}

	@Override
	public final void onClick(View view) {
		((MoneyTransferActivity)fragment.getActivity()).startReportLoad();
	}

	final MoneyTransferReportFragment fragment;
}
