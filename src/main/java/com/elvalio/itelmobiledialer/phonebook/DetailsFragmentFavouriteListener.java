/*
 * Handles the star on the details fragment; after the toggle it refreshes the star and the list
 * beside it.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * The star in the details fragment: flips the contact's favourite state, redraws the star and asks
 * the phone book beside it, if any, to reload its favourites (refreshTab position 2).
 */
final class DetailsFragmentFavouriteListener implements View.OnClickListener {

    final ShowDetailsFragment fragment;

    DetailsFragmentFavouriteListener(ShowDetailsFragment showDetailsFragment) {
        fragment = showDetailsFragment;
    }

    @Override
    public void onClick(View view) {
        // The contact id goes in as its decimal string.
        ContactLookup.toggleFavourite(fragment.getActivity(), fragment.contactId + "");
        // The star is redrawn after the toggle, so it shows the new state.
        fragment.updateFavouriteStar();
        // instanceof is false for null, so when the container holds no list, or one that cannot
        // refresh, nothing is reloaded.
        Fragment list = fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (list instanceof TabRefreshListener) {
            ((TabRefreshListener) list).refreshTab(2);
        }
    }
}
