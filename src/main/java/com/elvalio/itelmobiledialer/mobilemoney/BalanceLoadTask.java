/*
 * Each execute call runs the shared manager's connect on a new thread, then posts the
 * connection-closed alert to the activity's handler if there is still no connection.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Opens the money server connection in the background ahead of a transfer, and says so when it
 * cannot. The balance itself is checked by the server when it prices a transfer.
 */
final class BalanceLoadTask implements Runnable {
	BalanceLoadTask(MoneyTransferActivity activity) {
		super();
		this.activity = activity;
	}

	final void execute() {
		new Thread(this).start();
	}

	@Override
	public final void run() {
		// connect returns at once if already connected and leaves the connection null on failure,
		// so the isConnected check after it covers both cases.
		MoneyTransferActivity.mobileMoneyManager.connect();
		if (!MoneyTransferActivity.mobileMoneyManager.isConnected())
			activity.handler.post(new BalanceClosedAlert(this));
	}

	final MoneyTransferActivity activity;
}
