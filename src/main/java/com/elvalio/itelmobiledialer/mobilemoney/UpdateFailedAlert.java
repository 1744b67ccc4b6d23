/*
 * Shows a long toast saying the update failed, on the activity held by the given data-load task,
 * whenever this Runnable is run.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.global_city.albatross.R;

final class UpdateFailedAlert implements Runnable {
	UpdateFailedAlert(LoadDataTask loaddatatask) {
        super();
        task = loaddatatask;
    }

    @Override
    public final void run() {
        Toast.makeText(task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
    }

    final LoadDataTask task;
}
