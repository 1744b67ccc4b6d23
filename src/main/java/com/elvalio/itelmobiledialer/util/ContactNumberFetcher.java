/*
 * Turns a picked contact Uri into a list whose first element is the display name, followed by that
 * contact's stored numbers as returned by ContactLookup.getPhoneNumbers.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a contact picked from the contacts app: its name first, then its phone numbers.
 */
public final class ContactNumberFetcher {

	private static ContactNumberFetcher instance;

	private ContactNumberFetcher() {
	}

	public static synchronized ContactNumberFetcher getInstance() {
		if (instance == null) {
			instance = new ContactNumberFetcher();
		}
		return instance;
	}

	/** The name, then each number; an empty list when the contact is not found. */
	public List<String> getPhoneNumbers(Context context, Uri contactUri) {
		List<String> result = new ArrayList<String>();
		// Index 0 of the projection is the contact id and index 1 is the display name.
		Cursor cursor = context.getContentResolver().query(contactUri, new String[] {
				ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return result;
		}
		String id = null;
		if (cursor.moveToFirst()) {
			id = cursor.getString(0);
			result.add(cursor.getString(1));
		}
		cursor.close();
		// With no row there is no id, so the list stays empty; with a row, the result reads [name,
		// number, number, ...].
		if (id != null) {
			result.addAll(ContactLookup.getPhoneNumbers(context, id));
		}
		return result;
	}
}
