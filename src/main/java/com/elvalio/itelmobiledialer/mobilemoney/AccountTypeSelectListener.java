/*
 * Listens to the account type spinner and stores the chosen type's id in the input fragment's
 * selectedAccountType, for the transfer request to use later.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the chosen account type's id, 0 while none is chosen.
 */
final class AccountTypeSelectListener implements AdapterView.OnItemSelectedListener {
	AccountTypeSelectListener(MoneyTransferInputFragment moneytransferinputfragment) {
		super();
		fragment = moneytransferinputfragment;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Positions past the accountTypeIds list map to 0, the same as no choice; for example,
		// with ids [7, 9], position 1 stores 9 and position 2 stores 0.
		fragment.selectedAccountType = position < fragment.accountTypeIds.size() ? ((Integer)fragment.accountTypeIds.get(position)).intValue() : 0;
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
		fragment.selectedAccountType = 0;
	}

	/**
	 * The input fragment whose selectedAccountType this listener writes.
	 */
	final MoneyTransferInputFragment fragment;
}
