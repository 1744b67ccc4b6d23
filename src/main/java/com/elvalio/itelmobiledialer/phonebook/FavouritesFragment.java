/*
 * Reuses ContactsFragment's list and tap handling with a query for starred contacts.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * The favourites page: the starred contacts, by name.
 */
public class FavouritesFragment extends ContactsFragment {

    @Override
    Cursor loadContacts() {
        // The columns are the same three as the parent's, so its adapter and onItemClick work
        // unchanged; only the filter is STARRED=1.
        return getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY},
                ContactsContract.Contacts.STARRED + "=?", new String[] {"1"}, ContactsContract.Contacts.DISPLAY_NAME);
    }

    /**
     * Runs the parent's query again and swaps in the new cursor.
     */
    public final void refreshFavourites() {
        refreshContacts();
    }
}
