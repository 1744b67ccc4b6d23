package com.elvalio.itelmobiledialer.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the phone's contacts provider under Robolectric: answers, from the rows a run or
 * test adds, the ContactsContract queries of util.ContactLookup and the phone book (contacts,
 * phone rows, phone lookup by number, photos, the profile) and updates of the starred flag.
 * A photo's Uri is a file Uri; the high-resolution display photo is not offered.
 */
public class ContactsProviderStub extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT = 2, PHOTO = 3, PHONES = 5, LOOKUP = 6, PROFILE = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT);
        MATCHER.addURI(a, "contacts/#/photo", PHOTO);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "phone_lookup/*", LOOKUP);
        MATCHER.addURI(a, "profile", PROFILE);
    }

    private SQLiteDatabase db;

    /** Registers a new, empty provider for ContactsContract.AUTHORITY and returns it. */
    public static ContactsProviderStub register() {
        return Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT,"
                + " starred INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 0, photo_id INTEGER,"
                + " photo_uri TEXT, photo_thumb_uri TEXT, photo BLOB, is_profile INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT,"
                + " data2 INTEGER DEFAULT 2, digits TEXT)");
        db.execSQL("CREATE VIEW phone_rows AS SELECT p._id AS _id, contact_id, data1, data2, digits,"
                + " 'vnd.android.cursor.item/phone_v2' AS mimetype, display_name, lookup, starred,"
                + " photo_id, photo_uri, photo_thumb_uri FROM phones p JOIN contacts c ON c._id = contact_id");
        return true;
    }

    /** Adds a contact with its numbers; photo is encoded image bytes or null. Returns its id. */
    public long addContact(String name, boolean starred, byte[] photo, String... numbers) {
        long id = insertContact(name, starred, photo, 0, numbers.length > 0 ? 1 : 0);
        for (String number : numbers) {
            ContentValues values = new ContentValues();
            values.put("contact_id", id);
            values.put("data1", number);
            values.put("digits", number.replaceAll("\\D", ""));
            db.insert("phones", null, values);
        }
        return id;
    }

    /** Sets the user's own profile, with its photo or none. */
    public long setProfile(String name, byte[] photo) {
        db.delete("contacts", "is_profile=1", null);
        return insertContact(name, false, photo, 1, 0);
    }

    private long insertContact(String name, boolean starred, byte[] photo, int profile, int hasPhoneNumber) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("starred", starred ? 1 : 0);
        values.put("is_profile", profile);
        values.put("photo", photo);
        long id = db.insert("contacts", null, values);
        values.clear();
        values.put("lookup", "lookup" + id);
        values.put("has_phone_number", hasPhoneNumber);
        if (photo != null) {
            // The photo's Uri is a file of its bytes: no file descriptors to pass.
            File file = new File(getContext().getCacheDir(), "contact_photo_" + id);
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(photo);
                out.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            values.put("photo_id", id);
            values.put("photo_uri", Uri.fromFile(file).toString());
            values.put("photo_thumb_uri", Uri.fromFile(file).toString());
        }
        db.update("contacts", values, "_id=?", new String[] { String.valueOf(id) });
        return id;
    }

    private static String and(String a, String b) {
        return b == null ? a : a + " AND (" + b + ")";
    }

    private static String[] args(String[] given, String... more) {
        String[] all = new String[more.length + (given == null ? 0 : given.length)];
        System.arraycopy(more, 0, all, 0, more.length);
        if (given != null) {
            System.arraycopy(given, 0, all, more.length, given.length);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
        case CONTACTS:
            return db.query("contacts", projection, and("is_profile=0", selection), selectionArgs, null, null, sortOrder);
        case CONTACT:
            return db.query("contacts", projection, and("_id=?", selection),
                    args(selectionArgs, uri.getLastPathSegment()), null, null, sortOrder);
        case PHOTO:
            // Photo.PHOTO is the data15 column.
            return db.rawQuery("SELECT photo AS data15 FROM contacts WHERE _id=? AND photo IS NOT NULL",
                    new String[] { uri.getPathSegments().get(1) });
        case PHONES:
            return db.query("phone_rows", projection, selection, selectionArgs, null, null, sortOrder);
        case LOOKUP:
            // PhoneLookup answers with the contact's id as _id, and the number as "number".
            return db.query("(SELECT contact_id AS _id, data1 AS number, data2 AS type, display_name, lookup,"
                    + " starred, photo_id, photo_uri, photo_thumb_uri, digits FROM phone_rows)", projection,
                    "digits=?", new String[] { uri.getLastPathSegment().replaceAll("\\D", "") }, null, null, null);
        case PROFILE:
            return db.query("contacts", projection, "is_profile=1", null, null, null, null);
        default:
            // A Uri not matched here gives null, unlike Android's contacts provider, which throws
            // IllegalArgumentException for an unknown Uri.
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
        case CONTACTS:
            return db.update("contacts", values, selection, selectionArgs);
        case CONTACT:
            return db.update("contacts", values, and("_id=?", selection), args(selectionArgs, uri.getLastPathSegment()));
        default:
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every Uri, whereas Android's contacts provider gives the MIME type of
        // contacts, phone rows and the like.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and gives null, whereas Android's provider inserts the row and gives its
        // Uri. Rows are added here only through addContact and setProfile.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports no rows, whereas Android's provider deletes the matching
        // rows.
        return 0;
    }
}
