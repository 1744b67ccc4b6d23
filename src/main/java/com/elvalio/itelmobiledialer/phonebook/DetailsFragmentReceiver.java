/*
 * Reacts to a broadcast by asking the hosting activity to close the options or go back.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A call has started (the dialer hub's dialpad intent): the details close their options, or leave
 * when none show.
 */
final class DetailsFragmentReceiver extends BroadcastReceiver {

    final ShowDetailsFragment fragment;

    DetailsFragmentReceiver(ShowDetailsFragment showDetailsFragment) {
        fragment = showDetailsFragment;
    }

    /**
     * The cast needs the fragment to be hosted by PhoneBookContainerActivity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ((PhoneBookContainerActivity) fragment.getActivity()).dismissOptionsOrBack();
    }
}
