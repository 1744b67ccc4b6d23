/*
 * The confirm fragment must be attached to a MoneyTransferActivity, because the click casts
 * getActivity() to that type and calls showInputPage.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Returns from the confirm page to the input page.
 */
final class BackClickListener implements View.OnClickListener {
	BackClickListener(MoneyTransferConfirmFragment moneytransferconfirmfragment) {
		super();
		fragment = moneytransferconfirmfragment;
	}

	@Override
	public final void onClick(View view) {
		((MoneyTransferActivity)fragment.getActivity()).showInputPage();
	}

	final MoneyTransferConfirmFragment fragment;
}
