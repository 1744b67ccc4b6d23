/*
 * On a worker thread, sends TYPES with the fragment's selected country id through RequestSender.
 * The answer arrives as a bank_list_action broadcast, and only a failed connection posts
 * CountryClosedAlert.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Fetches the chosen country's transaction types, each with its account types, in the background.
 * A new thread runs on each call, so every country chosen is fetched.
 */
final class CountryLoadTask implements Runnable {
	CountryLoadTask(MoneyTransferInputFragment fragment) {
		super();
		this.fragment = fragment;
	}

	final void execute() {
		new Thread(this).start();
	}

	@Override
	public final void run() {
		// selectedCountry is read when the worker runs; for example, country 12 sends "TYPES 12".
		if (!RequestSender.send("TYPES " + fragment.selectedCountry, "bank_list_action"))
			fragment.handler.post(new CountryClosedAlert(this));
	}

	final MoneyTransferInputFragment fragment;
}
