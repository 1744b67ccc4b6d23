/*
 * Handles OK in the password dialog in three steps: hide the dialog, show a progress message, then
 * hand over to the fragment's verifyPassword.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Closes the password dialog and sends the transfer with the typed password.
 */
final class OkClickListener implements View.OnClickListener {
	OkClickListener(MoneyTransferConfirmFragment moneytransferconfirmfragment) {
		super();
		fragment = moneytransferconfirmfragment;
	}

	@Override
	public final void onClick(View view) {
		// Dismissing the dialog does not clear its fields, so the typed password can still be read
		// afterwards.
		fragment.passwordDialog.dismiss();
		fragment.showProgress("Verifying password");
		fragment.verifyPassword();
	}

	final MoneyTransferConfirmFragment fragment;
}
