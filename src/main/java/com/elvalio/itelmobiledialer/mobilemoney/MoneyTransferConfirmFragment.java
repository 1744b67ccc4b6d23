/*
 * Confirm page that shows the transfer about to be sent, read from the activity's static
 * transferDetails and confirmationDetails when the view is built, so those must be filled before
 * this page is shown. Confirm and back buttons get listeners holding this fragment. A transparent
 * dialog with a password field and an OK button is built up front, and its OK listener also works
 * on this fragment. verifyPassword runs the fragment's single PasswordCheckTask, whose
 * closed-connection alert reads this fragment's activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.mobiledialer.global_city.albatross.R;

final public class MoneyTransferConfirmFragment extends Fragment {
	private Button confirmButton, backButton, okButton;
	private TextView countryText, transactionTypeText, transactionNumberText, amountText, costText, notificationNumberText;
	private EditText passwordInput;
	Handler handler; 
	Dialog passwordDialog;
	
	/**
	 * Static, so the reference always points at the most recent dialog opened by showProgress.
	 */
	public static ProgressDialog progressDialog;
	
	/**
	 * The dialog is indeterminate with a custom layout, so the title and message passed to show
	 * are blank and the given text goes into the layout's own message view.
	 */
	void showProgress(String message) {
		progressDialog = ProgressDialog.show(getActivity(), "", "", true);
		progressDialog.setContentView(R.layout.custom_progress_dialog_layout);
		TextView messageText = (TextView)progressDialog.findViewById(R.id.message_progress_dialog);
		messageText.setText(message);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup,
		Bundle bundle) {
		View view = inflater.inflate(R.layout.money_transfer_confirmation_page_layout, viewgroup, false);
		
		handler = new Handler();
		
		countryText = (TextView)view.findViewById(R.id.country_name);
		transactionTypeText = (TextView)view.findViewById(R.id.transaction_type);
		transactionNumberText = (TextView)view.findViewById(R.id.transaction_number);
		amountText = (TextView)view.findViewById(R.id.amount);
		costText = (TextView)view.findViewById(R.id.cost);
		notificationNumberText = (TextView)view.findViewById(R.id.notification_number);
		
		confirmButton = (Button)view.findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		
		backButton = (Button)view.findViewById(R.id.back_button);
		backButton.setOnClickListener(new BackClickListener(this));
		
		// Created here but not shown here; passwordInput and okButton are looked up inside this
		// dialog's inflated layout, not in the page view.
		passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		passwordDialog.setContentView(mInflater.inflate(R.layout.money_transfer_password_verfication_layout, null));
		passwordInput = (EditText)passwordDialog.findViewById(R.id.confirmation_password);
		okButton = (Button)passwordDialog.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new OkClickListener(this));
		
		// The transaction type held in confirmationDetails is the input fragment's
		// selectedTransactionType as text, e.g. "2".
		transactionTypeText.setText(MoneyTransferActivity.confirmationDetails.transactionType);
		transactionNumberText.setText(MoneyTransferActivity.transferDetails.transactionNumber);
		amountText.setText(MoneyTransferActivity.transferDetails.amount);
		costText.setText(MoneyTransferActivity.transferDetails.cost);
		notificationNumberText.setText(MoneyTransferActivity.confirmationDetails.notificationNumber);
		
		return view;
	}
	
	/**
	 * Built with the fragment and an AsyncTask executes only once, so verifyPassword is meant for
	 * one call per fragment instance.
	 */
	private PasswordCheckTask passwordCheckTask = new PasswordCheckTask(this);
	
	public final void verifyPassword() {
		passwordCheckTask.execute();
	}
}
