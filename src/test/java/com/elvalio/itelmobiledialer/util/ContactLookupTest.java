/*
 * Checks ContactLookup and ContactNumberFetcher against two contacts put in ContactsProviderStub
 * before each test. Lookups go by phone number, by contact id, through the device profile, and
 * through a picked contact URI. Native graphics mode makes PNG encoding and decoding real, so a
 * photo's width survives the round trip through the provider and can be checked.
 */
package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactLookupTest {

    private Context context;
    private ContactsProviderStub contacts;
    private long alice;
    private long bob;

    /**
     * A blank square PNG of the given edge length. Only its size is checked.
     */
    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        contacts = ContactsProviderStub.register();
        // Alice has a 20 px photo, two numbers in formatted form, and the favourite flag. Bob has
        // no photo and one bare number.
        alice = contacts.addContact("Alice", true, png(20), "+1 555-0100", "0170 22");
        bob = contacts.addContact("Bob", false, null, "777");
    }

    @Test
    public void nameAndPhotoByNumber() {
        // Lookups by number ignore formatting: "15550100" finds "+1 555-0100", and "017022" finds
        // "0170 22".
        assertEquals("Alice", ContactLookup.getContactName(context, "15550100"));
        assertEquals("Alice", ContactLookup.getDisplayName(context, "017022"));
        assertNull(ContactLookup.getContactName(context, "999"));
        // Neither an unknown number nor an empty one yields a name.
        assertNull(ContactLookup.getContactName(context, ""));

        Bitmap photo = ContactLookup.getContactPhoto(context, "15550100");
        assertEquals(20, photo.getWidth());
        assertNull(ContactLookup.getContactPhoto(context, "777"));

        Uri uri = ContactLookup.getContactPhotoUri(context, "15550100");
        // The photo URI reached by number equals the one reached by Alice's id.
        assertEquals(ContactLookup.getPhotoUri(context, alice), uri);
        assertNull(ContactLookup.getContactPhotoUri(context, "777"));
    }

    @Test
    public void photosAndNumbersById() {
        assertNull(ContactLookup.getPhotoUri(context, bob));
        // Both photo loaders decode the same 20 px photo by contact id.
        assertEquals(20, ContactLookup.loadContactPhoto(context, alice).getWidth());
        assertEquals(20, ContactLookup.loadContactPhotoLegacy(context, alice).getWidth());
        assertNull(ContactLookup.loadContactPhoto(context, bob));

        // Numbers come back exactly as stored, formatting included, in the order they were added.
        assertEquals(Arrays.asList("+1 555-0100", "0170 22"), ContactLookup.getPhoneNumbers(context, "" + alice));
        // An unknown id gives an empty list, not null.
        assertEquals(0, ContactLookup.getPhoneNumbers(context, "12345").size());
        assertTrue(ContactLookup.isFavourite(context, "" + alice));
        assertFalse(ContactLookup.isFavourite(context, "" + bob));
    }

    @Test
    public void ownPhotoFromProfile() {
        contacts.setProfile("Me", null);
        // A profile without a photo gives a null URI, and a profile with one gives a URI.
        assertNull(ContactLookup.getPhotoUri(context));
        contacts.setProfile("Me", png(8));
        assertNotNull(ContactLookup.getPhotoUri(context));
    }

    @Test
    public void pickedContactGivesNameThenNumbers() {
        Uri picked = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + alice);
        // For a picked contact, the list starts with the display name and is followed by the
        // numbers. An unknown contact gives an empty list.
        assertEquals(Arrays.asList("Alice", "+1 555-0100", "0170 22"),
                ContactNumberFetcher.getInstance().getPhoneNumbers(context, picked));
        Uri gone = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "12345");
        assertEquals(0, ContactNumberFetcher.getInstance().getPhoneNumbers(context, gone).size());
    }
}
