/*
 * Shows a short toast saying the connection closed, on the activity of the confirm fragment held
 * by the given password-check task, whenever this Runnable is run.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.global_city.albatross.R;

final class ConfirmTaskClosedAlert implements Runnable {
	ConfirmTaskClosedAlert(PasswordCheckTask passwordchecktask) {
        super();
        task = passwordchecktask;
    }

    @Override
    public final void run() {
        Toast.makeText(task.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }

    final PasswordCheckTask task;
}
