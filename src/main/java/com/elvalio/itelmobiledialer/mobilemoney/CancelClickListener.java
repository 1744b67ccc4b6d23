/*
 * Finishes the hosting activity, which closes the whole money transfer screen. The fragment must
 * still be attached, so that getActivity() is non-null.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Leaves money transfer.
 */
final class CancelClickListener implements View.OnClickListener {
	CancelClickListener(MoneyTransferReportFragment moneytransferreportfragment) {
		super();
		fragment = moneytransferreportfragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.getActivity().finish();
	}

	final MoneyTransferReportFragment fragment;
}
