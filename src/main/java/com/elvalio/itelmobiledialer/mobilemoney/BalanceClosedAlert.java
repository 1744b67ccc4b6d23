/*
 * BalanceLoadTask posts this alert to the activity's handler when connecting fails, so the toast
 * runs on the handler's thread and not on the worker that found the failure.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * Shows a short connection-closed toast. It is a Runnable so it can be posted to a Handler.
 */
final class BalanceClosedAlert implements Runnable {
	BalanceClosedAlert(BalanceLoadTask balanceloadtask) {
        super();
        task = balanceloadtask;
    }

    @Override
    public final void run() {
        // The toast uses the activity the task was built with.
        Toast.makeText(task.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }

    final BalanceLoadTask task;
}
