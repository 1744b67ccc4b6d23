/*
 * Handles the star on the details activity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactLookup;

/**
 * The star on the details screen: flips the contact's favourite state and redraws the star.
 */
final class ShowDetailsFavouriteListener implements View.OnClickListener {

    final ShowDetailsActivity activity;

    ShowDetailsFavouriteListener(ShowDetailsActivity showDetailsActivity) {
        activity = showDetailsActivity;
    }

    @Override
    public void onClick(View view) {
        // The id goes in as its decimal string, and the star is redrawn after the toggle so it
        // shows the new state.
        ContactLookup.toggleFavourite(activity, activity.contactId + "");
        activity.updateFavouriteStar();
    }
}
