/*
 * Report page listing past transfers, loaded through a LoaderManager loader into a sectioned list
 * grouped on the date column. Buttons for a new transfer and for cancel get listeners holding this
 * fragment. Each resume refreshes the dialer session and asks the activity to load data for the
 * transfer ids stored in the message database.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.util.DialerSession;
import com.elvalio.mobiledialer.global_city.albatross.R;

final public class MoneyTransferReportFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks {
	
	private ImageButton newTransferButton, cancelButton;
	private ListView historyList;
	private MessageDatabase historyStore; 
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.money_transfer_log, viewgroup, false);
		historyStore = MessageDatabase.getInstance(getActivity());
		handler = new Handler();
		
		historyList = (ListView)view.findViewById(R.id.money_transfer_history);
		newTransferButton = (ImageButton)view.findViewById(R.id.new_money_transfer);
		newTransferButton.setOnClickListener(new NewTransferClickListener(this));
		cancelButton = (ImageButton)view.findViewById(R.id.cancel_money_transfer);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Loader id 0 with no arguments; onCreateLoader builds its TransactionLoader and each
        // result arrives in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {
		// Drops the adapter so the list stops reading the cursor the loader is releasing.
		historyList.setAdapter(null);
	}
	
	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object obj) {
        Cursor cursor = (Cursor)obj;
        // The loader result is a Cursor; every result gets a new adapter whose sections are built
        // from the date column.
        historyList.setAdapter(new TransactionLogAdapter(this, cursor, "date"));
    }


	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		return new TransactionLoader(this, getActivity());
	}

	@Override
	public void onResume() {
		DialerSession.refresh();
		MoneyTransferActivity activity = (MoneyTransferActivity)getActivity();
		// The stored transfer ids go to LoadDataTask; an empty array makes it only close the
		// progress dialog.
		String[] result = MessageDatabase.getInstance(getActivity()).getMoneyTransferIds();
		activity.loadData(result);
		
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_CHECK_STATUS");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
