/*
 * Shows the confirm fragment's prepared password dialog, which must already exist. The transfer is
 * sent later, from the dialog's OK button through OkClickListener and PasswordCheckTask.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Asks for the password before the transfer goes ahead.
 */
final class ConfirmClickListener implements View.OnClickListener {
	ConfirmClickListener(MoneyTransferConfirmFragment moneytransferconfirmfragment) {
		super();
		fragment = moneytransferconfirmfragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.passwordDialog.show();
	}

	final MoneyTransferConfirmFragment fragment;
}
