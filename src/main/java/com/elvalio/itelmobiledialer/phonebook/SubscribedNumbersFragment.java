/*
 * Builds the subscribed-numbers list in memory. It walks the numbers from MessageDatabase, looks
 * each one up in the contacts provider, and adds one row per number in the same three columns
 * ContactsFragment expects.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

/**
 * The subscribed numbers page: the numbers in the presence table, each under its contact's name
 * when the contacts hold it, else under its own name or number (then with no contact id).
 */
public class SubscribedNumbersFragment extends ContactsFragment {

    @Override
    Cursor loadContacts() {
        // Same three columns as the parent's query, so its adapter and onItemClick work on these
        // rows.
        MatrixCursor rows = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY});
        // Column 0 is the number and column 1 its stored name, which may be null.
        Cursor numbers = MessageDatabase.getInstance(getActivity()).getSubscribedNumbers();
        while (numbers.moveToNext()) {
            String number = numbers.getString(0);
            String name = numbers.getString(1);
            // PhoneLookup matches the number against contact phone numbers; this is one query per
            // subscribed number.
            Cursor contact = getActivity().getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
            // A match gives the contact's real id, name and lookup key, so the details page opens
            // that contact.
            if (contact != null && contact.moveToFirst()) {
                rows.addRow(new Object[] {contact.getLong(0), contact.getString(1), contact.getString(2)});
            } else {
                // No match gives id -1 and no lookup key; the name shown is the stored one, or the
                // number itself when no name is stored.
                rows.addRow(new Object[] {-1L, (name == null) ? number : name, null});
            }
            if (contact != null) {
                contact.close();
            }
        }
        // Both source cursors are closed here; the returned MatrixCursor holds copies of the
        // values.
        numbers.close();
        return rows;
    }
}
