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

/**
 * Lists past transfers from the message database. It is also the callback that receives the cursor
 * for that list.
 */
final public class MoneyTransferReportFragment extends Fragment implements android.support.v4.app.ad {
	
	private ImageButton newTransferButton, cancelButton;
	private ListView historyList;
	private MessageDatabase historyStore; 
	private Handler handler;

	@Override
	public View a(LayoutInflater inflater, ViewGroup viewgroup,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.money_transfer_log, viewgroup, false);
		historyStore = MessageDatabase.getInstance(k());
		handler = new Handler();
		
		historyList = (ListView)view.findViewById(R.id.money_transfer_history);
		newTransferButton = (ImageButton)view.findViewById(R.id.new_money_transfer);
		newTransferButton.setOnClickListener(new NewTransferClickListener(this));
		cancelButton = (ImageButton)view.findViewById(R.id.cancel_money_transfer);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		
		return view;
	}
	
	@Override
	public void a(Bundle bundle) {
        super.a(bundle);
        t().a(0, this);
	}
	
	@Override
	public void a(android.support.v4.content.f loader) {
		// Clearing the adapter empties the list and stops it reading the cursor it was given.
		historyList.setAdapter(null);
	}
	
	@Override
	public void a(android.support.v4.content.f loader, Object obj) {
        Cursor cursor = (Cursor)obj;
        // Rows are grouped into sections by the "date" column.
        TransactionLogAdapter topuphistoryadapter = new TransactionLogAdapter(this, cursor, "date");
        historyList.setAdapter(topuphistoryadapter);
    }


	@Override
	public android.support.v4.content.f a_(int id) {
		return new TransactionLoader(this, k());
	}

	@Override
	public void x() {
		DialerSession.refresh();
		MoneyTransferActivity activity = (MoneyTransferActivity)k();
		// Sends the stored transfer ids to refresh their status. An empty array still runs the
		// task, which then only closes the progress dialog.
		String[] result = MessageDatabase.getInstance(k()).getMoneyTransferIds();
		activity.loadData(result);
		
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_CHECK_STATUS");
		super.x();
	}
	
	@Override
	public void y() {
		super.y();
	}
}
