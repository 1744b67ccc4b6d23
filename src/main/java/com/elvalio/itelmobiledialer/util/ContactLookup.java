/*
 * Answers contact questions by querying the contacts provider through the context's
 * ContentResolver. Lookups by number go through the phone-lookup filter, lookups by id query the
 * contacts table, and photos are decoded from the provider's photo stream. The private helpers
 * queryString, lookupColumn and decode do the shared work: each closes its cursor or stream, and
 * each turns a missing row, a null cursor or an absent photo into null. Nothing is cached, so
 * every call costs a provider query.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Looks contacts up in the phone's contacts provider: names and photos by phone number, photos,
 * numbers and the favourite state by contact id, and the user's own photo.
 */
public final class ContactLookup {

	private ContactLookup() {
	}

	/** The first row of a query for one column, as a string; null when nothing matches. */
	private static String queryString(Context context, Uri uri, String column, String selection,
			String[] args) {
		// The projection holds only the requested column, which is why the value is read at index
		// 0.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column },
				selection, args, null);
		if (cursor == null) {
			return null;
		}
		// Only the first matching row counts; the finally closes the cursor whether the read
		// returns or throws.
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static String lookupColumn(Context context, String number, String column) {
		// A null or empty number returns null without querying.
		if (number == null || number.length() == 0) {
			return null;
		}
		// Uri.encode escapes the number so that characters such as '#' or '/' stay inside the
		// single path segment the filter matches against.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		return queryString(context, uri, column, null, null);
	}

	/** The name of the contact holding this number, or null. */
	public static String getContactName(Context context, String number) {
		return lookupColumn(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
	}

	/**
	 * Gives the same result as getContactName.
	 */
	public static String getDisplayName(Context context, String number) {
		return getContactName(context, number);
	}

	/** The photo Uri of the contact holding this number, or null. */
	public static Uri getContactPhotoUri(Context context, String number) {
		String uri = lookupColumn(context, number, ContactsContract.PhoneLookup.PHOTO_URI);
		return uri == null ? null : Uri.parse(uri);
	}

	/** The photo of the contact holding this number, or null. */
	public static Bitmap getContactPhoto(Context context, String number) {
		// The lookup's _ID is the contact id, read as a string and parsed to a long; only the
		// thumbnail is loaded here.
		String id = lookupColumn(context, number, ContactsContract.PhoneLookup._ID);
		return id == null ? null : loadContactPhotoLegacy(context, Long.parseLong(id));
	}

	/** The user's own photo Uri, or null. */
	public static Uri getPhotoUri(Context context) {
		String uri = queryString(context, ContactsContract.Profile.CONTENT_URI,
				ContactsContract.Contacts.PHOTO_URI, null, null);
		return uri == null ? null : Uri.parse(uri);
	}

	/** The photo Uri of a contact, or null. */
	public static Uri getPhotoUri(Context context, long contactId) {
		String uri = queryString(context, ContactsContract.Contacts.CONTENT_URI,
				ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts._ID + "=?",
				new String[] { String.valueOf(contactId) });
		return uri == null ? null : Uri.parse(uri);
	}

	/** The contact's full-size photo, falling back to its thumbnail; null without a photo. */
	public static Bitmap loadContactPhoto(Context context, long contactId) {
		// With the high-resolution flag set to true, the provider returns the display photo when
		// one exists and the thumbnail otherwise.
		return decode(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), true));
	}

	/** The contact's thumbnail photo; null without a photo. */
	public static Bitmap loadContactPhotoLegacy(Context context, long contactId) {
		// Without the flag, only the thumbnail stream is opened.
		return decode(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
	}

	private static Bitmap decode(InputStream in) {
		// A null stream means the contact has no photo.
		if (in == null) {
			return null;
		}
		try {
			// decodeStream returns null for data it cannot decode; the stream is closed either
			// way.
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing left to read
			}
		}
	}

	/** The phone numbers of a contact, as stored. */
	public static ArrayList<String> getPhoneNumbers(Context context, String contactId) {
		ArrayList<String> numbers = new ArrayList<String>();
		// Each phone data row of the contact adds one entry, in the provider's order, so a number
		// stored twice appears twice; a null cursor gives an empty list.
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				numbers.add(cursor.getString(0));
			}
			cursor.close();
		}
		return numbers;
	}

	/** Whether the contact is starred. */
	public static boolean isFavourite(Context context, String contactId) {
		// STARRED is read as a string and compared with "1", so an unstarred contact and an
		// unknown id both give false.
		return "1".equals(queryString(context, ContactsContract.Contacts.CONTENT_URI,
				ContactsContract.Contacts.STARRED, ContactsContract.Contacts._ID + "=?",
				new String[] { contactId }));
	}

	// ---- phonebook ----

	/** Stars the contact when it is not starred, else unstars it. */
	public static void toggleFavourite(Context context, String contactId) {
		android.content.ContentValues values = new android.content.ContentValues();
		// The new value comes from a fresh read, so two calls in a row leave the contact as it
		// was.
		values.put(ContactsContract.Contacts.STARRED, isFavourite(context, contactId) ? 0 : 1);
		context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
				ContactsContract.Contacts._ID + "=?", new String[] { contactId });
	}
}
