/*
 * Opens the shown contact's record in the system contact editor.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * The edit button in the details fragment: opens the contact in the contacts app's editor.
 */
final class DetailsFragmentEditListener implements View.OnClickListener {

    final ShowDetailsFragment fragment;

    DetailsFragmentEditListener(ShowDetailsFragment showDetailsFragment) {
        fragment = showDetailsFragment;
    }

    @Override
    public void onClick(View view) {
        // The URI is the contact's row under Contacts.CONTENT_URI; for example contactId 42 gives
        // CONTENT_URI followed by /42.
        fragment.startActivity(new Intent(Intent.ACTION_EDIT,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, fragment.contactId)));
    }
}
