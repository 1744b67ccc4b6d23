/*
 * Each execute call sends the transfer saved in MoneyTransferActivity.confirmationDetails, with
 * the typed password, on a new thread. The answer arrives as a money_transfer_action broadcast,
 * and only an unreachable server posts ConfirmTaskClosedAlert to the fragment's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.EditText;

import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * Sends the saved transfer with the typed password in the background; the server checks the
 * password and makes the transfer. The password goes last, so it may hold spaces.
 */
final class PasswordCheckTask implements Runnable {
	PasswordCheckTask(MoneyTransferConfirmFragment fragment) {
		super();
		this.fragment = fragment;
	}

	final void execute() {
		// The field is read in execute on the calling thread, because views must not be touched
		// from the worker; the thread uses only the copied string.
		password = ((EditText)fragment.passwordDialog.findViewById(R.id.confirmation_password)).getText().toString();
		new Thread(this).start();
	}

	@Override
	public final void run() {
		ConfirmationDetails details = MoneyTransferActivity.confirmationDetails;
		// The fields are joined with spaces in a fixed order; for example, type 2, account 5,
		// number 0711, amount 100, notify 0722 and password "a b" give "TRANSFER 2 5 0711 100 0722
		// a b".
		if (!RequestSender.send("TRANSFER " + details.transactionType + " " + details.accountType + " " + details.transactionNumber + " " + details.amount + " " + details.notificationNumber + " " + password, "money_transfer_action"))
			fragment.handler.post(new ConfirmTaskClosedAlert(this));
	}

	final MoneyTransferConfirmFragment fragment;
	/**
	 * Set by execute before the thread starts, so run always sees it.
	 */
	private String password;
}
