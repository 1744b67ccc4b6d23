/*
 * Sends COUNTRIES through RequestSender on a new worker thread. It posts ReportClosedAlert to the
 * activity's handler only when the server cannot be reached; an answer or a refusal arrives as a
 * broadcast.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Fetches the country list in the background; its answer fills the shared list and opens the
 * input page. A new thread runs on each call, so the task can run again.
 */
final class ReportLoadTask implements Runnable {
	ReportLoadTask(MoneyTransferActivity activity) {
		super();
		this.activity = activity;
	}

	final void execute() {
		new Thread(this).start();
	}

	@Override
	public final void run() {
		if (!RequestSender.send("COUNTRIES", "counrty_list_action"))
			activity.handler.post(new ReportClosedAlert(this));
	}

	final MoneyTransferActivity activity;
}
