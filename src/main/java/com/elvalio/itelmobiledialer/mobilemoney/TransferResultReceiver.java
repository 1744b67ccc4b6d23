/*
 * Parses a types answer into the input fragment's two lists, refreshes the transaction type
 * spinner and selects its first entry through the spinner's listener. A broadcast without an
 * answer only dismisses the progress. A refusal message, if present, is shown as a long toast in
 * either case.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The chosen country's transaction types for the input page. Each item of the answer is a type's
 * id and name followed by its account types' ids and names, so accountTypesByCountry holds one
 * list per transaction type.
 */
final class TransferResultReceiver extends BroadcastReceiver {
	TransferResultReceiver(MoneyTransferInputFragment moneytransferinputfragment) {
		super();
		fragment = moneytransferinputfragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String answer = intent.getStringExtra("answer");
		if (answer == null) {
			// No answer means a refusal or no connection, so only the progress is closed and the
			// lists keep their old contents.
			MoneyTransferInputFragment.dismissProgress();
		} else {
			// Both lists are cleared together and filled in the same order, so index i of
			// accountTypesByCountry always belongs to transactionTypes index i.
			fragment.transactionTypes.clear();
			fragment.accountTypesByCountry.clear();
			for (String item : answer.split(";")) {
				if (item.length() > 0) {
					// The item "4,Deposit,1,Savings,2,Current" gives type (4, Deposit) with
					// account types (1, Savings) and (2, Current).
					String[] fields = item.split(",");
					fragment.transactionTypes.add(new LookupItem(Integer.parseInt(fields[0]), fields[1]));
					ArrayList accountTypes = new ArrayList();
					// Pairs are read from field 2 on, and a trailing unpaired field is dropped;
					// five fields give one account type.
					for (int j = 2; j + 1 < fields.length; j += 2)
						accountTypes.add(new LookupItem(Integer.parseInt(fields[j]), fields[j + 1]));
					fragment.accountTypesByCountry.add(accountTypes);
				}
			}
			fragment.updateTransactionTypes();
			// The spinner reports only a position that changed, so the first type is taken here.
			fragment.transactionTypeSpinner.getOnItemSelectedListener().onItemSelected(fragment.transactionTypeSpinner, null, 0, 0);
		}
		// Checked separately, because a refusal arrives with a message and no answer.
		if (intent.getStringExtra("message") != null)
			Toast.makeText(context, intent.getStringExtra("message"), Toast.LENGTH_LONG).show();
	}

	final MoneyTransferInputFragment fragment;
}
