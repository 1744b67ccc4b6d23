/*
 * Closes the details activity when its broadcast arrives.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A call has started (the dialer hub's dialpad intent): the details screen closes.
 */
final class ShowDetailsReceiver extends BroadcastReceiver {

    final ShowDetailsActivity activity;

    ShowDetailsReceiver(ShowDetailsActivity showDetailsActivity) {
        activity = showDetailsActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Finishing the activity is the whole reaction; the intent's contents are not read.
        activity.finish();
    }
}
