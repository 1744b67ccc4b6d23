/*
 * Input page where the user picks a country, transaction type and account type from three spinners
 * and types a transaction number, amount and notification number. Each spinner shows a name list
 * owned by this fragment; the update methods clear and refill those same lists, notify the adapter
 * and reset the selection to the first entry. A progress dialog is handed along the steps:
 * onResume opens one for countries, loadCountries swaps it for one covering transaction types, and
 * updateTransactionTypes swaps that for one covering account types. Picked values and typed text
 * are copied into the activity's shared confirmationDetails for the transfer.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.mobiledialer.global_city.albatross.R;

import java.util.ArrayList;

final public class MoneyTransferInputFragment extends Fragment {
	Handler handler;
	EditText transactionNumberInput, amountInput, notificationNumberInput;
	
	/**
	 * Selected positions; SubmitClickListener treats 0 as nothing chosen, so a usable choice must
	 * be non-zero.
	 */
	int selectedCountry = 0;
	int selectedTransactionType = 0;
	int selectedAccountType = 0;
	String transactionNumber = "";
	String amount = "";
	String notificationNumber = "";
	Spinner countrySpinner, transactionTypeSpinner, accountTypeSpinner;
	private ArrayAdapter countryAdapter;
	ArrayAdapter transactionTypeAdapter;
	private Button submitButton;
	private ArrayList countryNames;
	/**
	 * accountTypesByCountry holds one list of LookupItem per country position; accountTypeIds
	 * matches accountTypeNames index for index.
	 */
	ArrayList transactionTypeNames, accountTypeNames, accountTypeIds, accountTypesByCountry, transactionTypes;
	
	/**
	 * Static, so one input dialog is tracked at a time; dismissProgress nulls it so a second
	 * dismissal does nothing.
	 */
	public static ProgressDialog progressDialog;
	
	/**
	 * Built with the fragment and an AsyncTask executes only once, so loadTransactionDetails is
	 * meant for one call per fragment instance.
	 */
	CountryLoadTask loadTransactionDetailsTask = new CountryLoadTask(this);
	private TransferSubmitTask submitTask = new TransferSubmitTask(this);
	
	/**
	 * The old dialog is dismissed before the account type dialog opens, so the two never overlap
	 * from here.
	 */
	void updateTransactionTypes() {
		transactionTypeNames.clear();
		dismissProgress();
		// A null or empty transactionTypes leaves the spinner empty instead of failing.
		if (transactionTypes != null && transactionTypes.size() > 0) {
			for (int j=0;j<transactionTypes.size();j++) {
				transactionTypeNames.add(((LookupItem) transactionTypes.get(j)).getName());
			}
		}
		transactionTypeAdapter.notifyDataSetChanged();
		transactionTypeSpinner.setSelection(0);
		showProgress("Fetching account types");
	}
	
	static void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Indeterminate dialog with a custom layout: title and message passed to show are blank and
	 * the given text goes into the layout's own message view.
	 */
	void showProgress(String message) {
		progressDialog = ProgressDialog.show(getActivity(), "", "", true);
		progressDialog.setContentView(R.layout.custom_progress_dialog_layout);
		TextView messageText = (TextView)progressDialog.findViewById(R.id.message_progress_dialog);
		messageText.setText(message);
	}
	
	/**
	 * Country names come from the activity's shared transactionTypes list and replace those in
	 * countryNames. The progress dialog opened at the end covers fetching transaction types.
	 */
	private void loadCountries() {
		dismissProgress();
		countryNames.clear();
		for (int j=0;j<MoneyTransferActivity.transactionTypes.size();j++) {
			countryNames.add(((LookupItem) MoneyTransferActivity.transactionTypes.get(j)).getName());
		}
		countryAdapter.notifyDataSetChanged();
		countrySpinner.setSelection(0);
		showProgress("Fetching transaction types");
	}
	
	/**
	 * position indexes accountTypesByCountry, e.g. position 2 takes the third country's list, and
	 * must be below its size when that list is non-empty.
	 */
	void updateAccountTypes(int position) {
		accountTypeNames.clear();
		accountTypeIds.clear();
		dismissProgress();
		if (accountTypesByCountry != null && accountTypesByCountry.size() > 0) {
			ArrayList list = (ArrayList) accountTypesByCountry.get(position);
			if (list.size() > 0) {
				for (int j=0;j<list.size();j++) {
					accountTypeNames.add(((LookupItem) list.get(j)).getName());
					// Ids are boxed as Integer so accountTypeIds.get(k) belongs to the spinner
					// item at k.
					accountTypeIds.add(Integer.valueOf(((LookupItem) list.get(j)).getId()));
				}
			}
		}
		accountTypeAdapter.notifyDataSetChanged();
		accountTypeSpinner.setSelection(0);
	}
	
	/**
	 * Selected positions are stored as text, e.g. selectedAccountType 3 becomes "3"; the amount is
	 * copied as typed.
	 */
	void saveConfirmationDetails() {
		MoneyTransferActivity.confirmationDetails.accountType = String.valueOf(selectedAccountType);
		MoneyTransferActivity.confirmationDetails.transactionType = String.valueOf(selectedTransactionType);
		MoneyTransferActivity.confirmationDetails.amount = amount;
		// The numbers go whole into the space-separated request lines, whatever spaces were typed.
		MoneyTransferActivity.confirmationDetails.transactionNumber = transactionNumber.replaceAll("\\s", "");
		MoneyTransferActivity.confirmationDetails.notificationNumber = notificationNumber.replaceAll("\\s", "");
	}
	
	void loadTransactionDetails() {
		loadTransactionDetailsTask.execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.money_transfer_input_layout, viewgroup, false);
		
		// The lists exist before the adapters that wrap them, and later updates change these same
		// objects, so notifyDataSetChanged sees the new entries.
		countryNames = new ArrayList();
		transactionTypeNames = new ArrayList();
		accountTypeNames = new ArrayList();
		accountTypeIds = new ArrayList();
		transactionTypes = new ArrayList();
		accountTypesByCountry = new ArrayList();
		
		transactionNumberInput = (EditText)view.findViewById(R.id.transaction_number);
		amountInput = (EditText)view.findViewById(R.id.amount);
		notificationNumberInput = (EditText)view.findViewById(R.id.notification_number);
		countrySpinner = (Spinner)view.findViewById(R.id.country_name);
		countryAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, countryNames);
		countrySpinner.setAdapter(countryAdapter);
		transactionTypeSpinner = (Spinner)view.findViewById(R.id.transaction_type);
		transactionTypeAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, transactionTypeNames);
		transactionTypeSpinner.setAdapter(transactionTypeAdapter);
		accountTypeSpinner = (Spinner)view.findViewById(R.id.account_type);
		accountTypeAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, accountTypeNames);
		accountTypeSpinner.setAdapter(accountTypeAdapter);
		// Each listener holds this fragment and writes the selections it reads back through its
		// fields.
		countrySpinner.setOnItemSelectedListener(new CountrySelectListener(this));
		transactionTypeSpinner.setOnItemSelectedListener(new TransactionTypeSelectListener(this));
		accountTypeSpinner.setOnItemSelectedListener(new AccountTypeSelectListener(this));
		submitButton = (Button)view.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new SubmitClickListener(this));
		
		// Starts every new view on the first country.
		countrySpinner.setSelection(0);
		
		return view;
	}
	
	public void submitTransfer() {
		submitTask.execute();
	}
	
	ArrayAdapter accountTypeAdapter;
	
	/**
	 * Listens for the bank list action only between onResume and onStop, matching the register and
	 * unregister calls below.
	 */
	private BroadcastReceiver resultReceiver = new TransferResultReceiver(this);
	
	@Override
	public void onResume() {
		super.onResume();
		handler = new Handler();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("bank_list_action");
		getActivity().registerReceiver(resultReceiver, intentfilter);
		
		// The country dialog is at once dismissed by loadCountries, which opens the transaction
		// type dialog in its place.
		showProgress("Fetching country list");
		loadCountries();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(resultReceiver);
	}
}
