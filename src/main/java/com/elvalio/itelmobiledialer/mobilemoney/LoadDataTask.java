/*
 * Background task that makes sure the shared mobile money connection is open and then sends the
 * given transfer ids as one request, or only drops the progress dialog when the id array is empty.
 * onPreExecute runs first on the UI thread and swaps any open progress dialog for a cancelable
 * "getting data" one. When connecting fails, the dialog is dismissed and UpdateFailedAlert is
 * posted through the activity's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.global_city.albatross.R;

final class LoadDataTask extends AsyncTask {
	LoadDataTask(MoneyTransferActivity activity, String[] result) {
        super();
        this.activity = activity;
        this.result = result;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Connect only when the manager reports no connection, then check again, because connect
        // can still leave it closed.
        if (!MoneyTransferActivity.mobileMoneyManager.isConnected())
            MoneyTransferActivity.mobileMoneyManager.connect();
        if (MoneyTransferActivity.mobileMoneyManager.isConnected()) {
            // An empty id array means there is nothing to ask for, so the dialog opened in
            // onPreExecute is closed right away.
            if (result.length > 0)
                RequestSender.send(MoneyTransferActivity.mobileMoneyManager.getConnection(), result, MobileMoneyManager.requestContext);
            else
                MobileMoneyManager.progressDialog.dismiss();
        } else {
            MobileMoneyManager.progressDialog.dismiss();
            activity.handler.post(new UpdateFailedAlert(this));
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        MobileMoneyManager.progressDialog.dismiss();
        MobileMoneyManager.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        MobileMoneyManager.progressDialog.setCancelable(true);
    }

    final MoneyTransferActivity activity;
    private final String result[];
}
