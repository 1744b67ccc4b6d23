/*
 * Listens to the transaction type spinner. It stores the type id, rebuilds the account type list
 * for that type, then calls the account type spinner's own listener with position 0 so that
 * selectedAccountType follows.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the chosen transaction type's id (0 while none is chosen) and shows its account types,
 * taking the first of them.
 */
final class TransactionTypeSelectListener implements AdapterView.OnItemSelectedListener {
	TransactionTypeSelectListener(MoneyTransferInputFragment moneytransferinputfragment) {
		super();
		fragment = moneytransferinputfragment;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		// With types [(4, Deposit), (6, Withdraw)], position 1 stores 6, and any position from 2
		// up stores 0.
		fragment.selectedTransactionType = position < fragment.transactionTypes.size() ? ((LookupItem)fragment.transactionTypes.get(position)).getId() : 0;
		// The spinner position matches the account lists that TransferResultReceiver builds in the
		// same order as the types.
		fragment.updateAccountTypes(position);
		// The spinner reports only a position that changed, so the first account type is taken here.
		fragment.accountTypeSpinner.getOnItemSelectedListener().onItemSelected(fragment.accountTypeSpinner, null, 0, 0);
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
		// The account type is left as it was.
		fragment.selectedTransactionType = 0;
	}

	final MoneyTransferInputFragment fragment;
}
