/*
 * Implemented by the activity hosting ContactsFragment, which casts its activity to this type on a
 * row tap.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * Shows a contact's details; the bundle holds "name", "_id" and "lookup".
 */
public interface ShowDetailsListener {

    void showDetails(Bundle bundle);
}
