/*
 * Turns the money server's broadcasts into shared state and page changes on MoneyTransferActivity.
 * The intent action picks the branch and the "answer" extra carries its data; a null answer leaves
 * the shared lists and the page as they are. The "message" extra is shown after any branch. Both
 * later branches read confirmationDetails, which TransferSubmitTask saves before it sends its
 * request.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

/**
 * The money server's answers for the activity: the country list fills the shared list and opens
 * the input page, a priced transfer goes into transferDetails and opens the confirm page, and a
 * made transfer is stored and opens the report page. A refusal is shown as the server's message.
 */
final class TransferStatusReceiver extends BroadcastReceiver {
	/**
	 * Holds the activity for its page methods and as the context for the database and the toast.
	 */
	TransferStatusReceiver(MoneyTransferActivity moneytransferactivity) {
		super();
		activity = moneytransferactivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Either extra may be missing: the answer drives the branch's work and the message only
		// the toast, so a refusal can carry just a message.
		String answer = intent.getStringExtra("answer");
		String message = intent.getStringExtra("message");
		// Any action other than the two named here is treated as the answer to a made transfer.
		if (intent.getAction().equals("counrty_list_action")) {
			if (answer != null) {
				// The list is cleared before it is refilled, so a repeated answer replaces the
				// entries rather than adding to them.
				MoneyTransferActivity.transactionTypes.clear();
				// Items are "id,name" joined by ';'. For example "1,Cash;2,Bank;" gives "1,Cash",
				// "2,Bank" and an empty last item, which the length check skips, so LookupItem(1,
				// "Cash") and LookupItem(2, "Bank") are added.
				for (String item : answer.split(";")) {
					if (item.length() > 0)
						MoneyTransferActivity.transactionTypes.add(new LookupItem(Integer.parseInt(item.split(",")[0]), item.split(",")[1]));
				}
				activity.showInputPage();
			}
		} else if (intent.getAction().equals("amount_action")) {
			// The input page's progress is closed before the answer is checked, so it closes on a
			// refusal too.
			MoneyTransferInputFragment.dismissProgress();
			if (answer != null) {
				// Number and amount come from the details saved before the PRICE request; only the
				// cost comes from the server.
				MoneyTransferActivity.transferDetails.transactionNumber = MoneyTransferActivity.confirmationDetails.transactionNumber;
				MoneyTransferActivity.transferDetails.amount = MoneyTransferActivity.confirmationDetails.amount;
				MoneyTransferActivity.transferDetails.cost = answer;
				activity.showConfirmPage();
			}
		} else {
			// The confirm page's dialog is dismissed only if it exists.
			if (MoneyTransferConfirmFragment.progressDialog != null)
				MoneyTransferConfirmFragment.progressDialog.dismiss();
			// For example an answer of "T77,1" stores id "T77" with status 1, together with the
			// saved number and amount and the current time in milliseconds.
			if (answer != null) {
				// The answer is the transfer's id and status.
				MessageDatabase.getInstance(activity).insertMoneyTransfer(answer.split(",")[0], MoneyTransferActivity.confirmationDetails.transactionNumber, MoneyTransferActivity.confirmationDetails.amount, Integer.parseInt(answer.split(",")[1]), System.currentTimeMillis());
				activity.showReportPage();
			}
		}
		// The activity is the toast's context, so the message shows on every branch, with or
		// without an answer.
		if (message != null)
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	final MoneyTransferActivity activity;
}
