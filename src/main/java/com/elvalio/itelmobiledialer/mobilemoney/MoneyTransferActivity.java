/*
 * Hosts the mobile money flow by swapping a report page, an input page and a confirm page into one
 * container, with the report page shown first. onCreate fills static fields (manager, transfer and
 * confirmation details, transaction types) that the fragments and tasks of this package read
 * directly, so those are usable only after onCreate has run. A broadcast receiver for the country,
 * amount and transfer actions is active only while the activity is resumed. Report and balance
 * loads use task objects created once with the activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.elvalio.mobiledialer.global_city.albatross.R;

import java.util.ArrayList;

public class MoneyTransferActivity extends FragmentActivity {
	private MoneyTransferReportFragment reportFragment; 
	private MoneyTransferInputFragment inputFragment;
	private MoneyTransferConfirmFragment confirmFragment;
	
	/**
	 * Shared statics read by the fragments and tasks; each onCreate replaces them, so a new
	 * activity instance starts with empty details.
	 */
	public static MobileMoneyManager mobileMoneyManager;
	public static TransferDetails transferDetails;
	public static ConfirmationDetails confirmationDetails;
	/**
	 * Lets background tasks post UI work back to the main thread, as LoadDataTask does with
	 * UpdateFailedAlert.
	 */
	Handler handler;
	public static ArrayList transactionTypes;
	
	private BroadcastReceiver transferReceiver = new TransferStatusReceiver(this);
	private ReportLoadTask reportLoadTask = new ReportLoadTask(this);
	private BalanceLoadTask balanceLoadTask = new BalanceLoadTask(this);
	
	/**
	 * A fresh LoadDataTask per call, so this may run on every resume; the empty string argument is
	 * ignored by its doInBackground.
	 */
	public final void loadData(String[] result) {
		LoadDataTask loadDataTask = new LoadDataTask(this, result);
		loadDataTask.execute("");
	}
	
	public final void showReportPage() {
		getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, reportFragment, "MoneyTransferReportFragment").commit();
	}
	
	public final void showInputPage() {
		getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, inputFragment, "MoneyTransferInputFragment").commit();
	}
	
	public final void showConfirmPage() {
		getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, confirmFragment, "MoneyTransferConfirmFragment").commit();
	}
	
	/**
	 * The task object is built with the activity and an AsyncTask can execute only once, so call
	 * this at most once per activity instance.
	 */
	public final void startReportLoad() {
		reportLoadTask.execute();
	}
	
	/**
	 * Same one-run rule as startReportLoad applies to the balance task.
	 */
	public final void startBalanceLoad() {
		balanceLoadTask.execute();
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		mobileMoneyManager = MobileMoneyManager.getInstance(this);
		transferDetails = new TransferDetails();
		confirmationDetails = new ConfirmationDetails();
		handler = new Handler();
		transactionTypes = new ArrayList();
		
		setContentView(R.layout.money_transfer_container);
		
		reportFragment = new MoneyTransferReportFragment(); 
		inputFragment = new MoneyTransferInputFragment();
		confirmFragment = new MoneyTransferConfirmFragment();
		
		showReportPage();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the receiver is live only between onResume
		// and onPause.
		unregisterReceiver(transferReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("counrty_list_action");
		filter.addAction("amount_action");
		filter.addAction("money_transfer_action");
		registerReceiver(transferReceiver, filter);
	}
}
