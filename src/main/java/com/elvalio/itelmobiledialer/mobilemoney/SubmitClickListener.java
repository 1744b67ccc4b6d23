/*
 * Validates the input page when submit is clicked: all three spinner selections must be non-zero
 * and all three text fields non-empty. On success it starts the transfer, clears the fragment's
 * stored choices and text, resets the country spinner and shows a processing dialog; otherwise it
 * shows a toast asking to fill every field.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.global_city.albatross.R;

final class SubmitClickListener implements View.OnClickListener {
	SubmitClickListener(MoneyTransferInputFragment moneytransferinputfragment) {
        super();
        fragment = moneytransferinputfragment;
    }

    @Override
    public final void onClick(View view) {
        boolean flag = true;
        if(fragment.selectedCountry == 0)
            flag = false;
        if(fragment.selectedTransactionType == 0)
            flag = false;
        if(fragment.selectedAccountType == 0)
            flag = false;
        // Each field is still read into the fragment after an earlier check has failed, so the
        // stored text tracks what was typed.
        fragment.transactionNumber = fragment.transactionNumberInput.getText().toString();
        if(fragment.transactionNumber.length() == 0)
            flag = false;
        fragment.amount = fragment.amountInput.getText().toString();
        if(fragment.amount.length() == 0)
            flag = false;
        fragment.notificationNumber = fragment.notificationNumberInput.getText().toString();
        if(fragment.notificationNumber.length() == 0)
            flag = false;
        if(flag)
        {
            fragment.submitTransfer();
            // This reset touches only the stored selections and strings; the text boxes keep what
            // the user typed.
            fragment.selectedCountry = 0;
            fragment.selectedTransactionType = 0;
            fragment.selectedAccountType = 0;
            fragment.transactionNumber = "";
            fragment.amount = "";
            fragment.notificationNumber = "";
            fragment.countrySpinner.setSelection(0);
            fragment.showProgress("Checking balance and processing amount");
        } else
        {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.please_fill_up_all_fields), Toast.LENGTH_SHORT).show();
        }
    }

    final MoneyTransferInputFragment fragment;
}
