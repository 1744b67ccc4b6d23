/*
 * Sends a transfer to be priced: execute saves the entered details on the calling thread, then a
 * new thread sends the PRICE request. The answer comes back as the "amount_action" broadcast.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Saves the entered transfer, then has the server price it in the background. The details are
 * saved before the thread starts, because the submit listener clears the fields right after.
 */
final class TransferSubmitTask implements Runnable {
	TransferSubmitTask(MoneyTransferInputFragment fragment) {
		super();
		this.fragment = fragment;
	}

	/**
	 * The order matters: the request in run reads the shared confirmationDetails, so they must be
	 * saved before the thread starts.
	 */
	final void execute() {
		fragment.saveConfirmationDetails();
		new Thread(this).start();
	}

	@Override
	public final void run() {
		ConfirmationDetails details = MoneyTransferActivity.confirmationDetails;
		// The request is space-separated, for example "PRICE 1 2 0712 500". When send returns
		// false, an InputClosedAlert is posted through the fragment's handler.
		if (!RequestSender.send("PRICE " + details.transactionType + " " + details.accountType + " " + details.transactionNumber + " " + details.amount, "amount_action"))
			fragment.handler.post(new InputClosedAlert(this));
	}

	final MoneyTransferInputFragment fragment;
}
