/*
 * Exercises the Contacts tab as it runs embedded in RootActivity's TabHost, plus
 * ShowDetailsActivity on its own, against contacts registered in ContactsProviderStub and a
 * presence row in MessageDatabase. The container activity is reached through the root's
 * LocalActivityManager. Its ViewPager pages are reached through the fragment tags that
 * FragmentPagerAdapter assigns. A details fragment opens from a row tap. Commands the screens send
 * as local broadcasts on the dialer GUI action are captured in a list and read back by extra key.
 * The mdpi qualifier makes one dp equal one pixel, which the photo-size checks rely on.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.global_city.albatross.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The Contacts tab as RootActivity embeds it, and the details activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhoneBookTest {
    /**
     * Every broadcast seen on the dialer GUI action during this test, in arrival order.
     */
    private final List<Intent> commands = new ArrayList<>();
    private ContactsProviderStub contacts;
    private RootActivity root;
    /**
     * Bob's contact id, kept so favourite checks can ask about him by id.
     */
    private long bob;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
        // the support library's broadcast manager outlives a test, with the receivers of the last one
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Context app = RuntimeEnvironment.getApplication();
        contacts = ContactsProviderStub.register();
        // Alice is added as a favourite with one number. Bob is added as not a favourite with two
        // numbers. The pages tested below follow from these flags.
        contacts.addContact("Alice", true, null, "+44 20-7");
        bob = contacts.addContact("Bob", false, null, "555 0101", "+1 (555) 0102");
        ContentValues presence = new ContentValues();
        // A presence row whose number matches Bob's first number once its non-digits are dropped.
        // Only Bob therefore appears on the subscribed page, page 1.
        presence.put("number", "5550101");
        presence.put("name", "Bob");
        MessageDatabase.getInstance(app).getWritableDatabase().insert("presence", null, presence);
        // The receiver is registered before any activity exists so no command is missed. It
        // belongs to the fresh broadcast manager created just above.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commands.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    @After
    public void tearDown() {
        // The SIPProvider singleton outlives the test, and subscribedPageOnlyWithIm turns IM off,
        // so it is switched back on for the tests that follow.
        SIPProvider.getInstance().IM = true;
        ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
    }

    private static void idle() {
        // Advances the main looper 100 ms in five steps, so work posted by earlier work in the
        // same chain also runs. No real sleep is needed because nothing here runs off the main
        // thread.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    private PhoneBookContainerActivity start() {
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Tab 2 holds the contacts container. Switching to it is what creates the embedded
        // activity looked up under "contacts".
        root.getTabHost().setCurrentTab(2);
        idle();
        return (PhoneBookContainerActivity) root.getLocalActivityManager().getActivity("contacts");
    }

    private static ListView page(PhoneBookContainerActivity activity, int index) {
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index);
        return (ListView) ((android.view.ViewGroup) page.getView()).getChildAt(0);
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With a cursor adapter each item is the cursor moved to that row, so display_name is
            // read from the current row.
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            // Names are joined with commas, with none before the first, giving strings such as
            // "Alice,Bob".
            names.append(names.length() == 0 ? "" : ",").append(row.getString(row.getColumnIndex("display_name")));
        }
        return names.toString();
    }

    /** Taps a row of a page; returns the details view. */
    private static View open(PhoneBookContainerActivity activity, int page, int row) {
        ListView list = page(activity, page);
        // The tapped row's view, its position and its id are all passed, as a real tap would
        // supply them to the item-click listener.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment").getView();
    }

    private static ListView numbers(View details) {
        return (ListView) details.findViewById(R.id.phoneno);
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /** Taps the number row, then one of the option buttons. */
    private static void pick(View details, int row, int button) {
        click(numbers(details).getChildAt(row));
        click(details.findViewById(button));
    }

    private String command(String key) {
        // Returns the value from the first captured intent that has the key, or null if no command
        // carried it.
        for (Intent intent : commands) {
            if (intent.hasExtra(key)) {
                return intent.getStringExtra(key);
            }
        }
        return null;
    }

    @Test
    public void pagesFromTheContactsTabsFollowAndARowOpensDetails() {
        PhoneBookContainerActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // With IM on there are three pages: favourites (Alice), subscribed (Bob), and all
        // contacts.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Alice", names(page(activity, 0)));
        assertEquals("Bob", names(page(activity, 1)));
        assertEquals("Alice,Bob", names(page(activity, 2)));
        TextView right = (TextView) activity.findViewById(R.id.favourites_tab);
        // The favourites_tab label moves the pager to index 2 and turns its text opaque white.
        click(right);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0xFFFFFFFF, right.getCurrentTextColor());

        View details = open(activity, 2, 1);
        assertEquals("Bob", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
        // Bob's details list both of his numbers.
        assertEquals(2, numbers(details).getAdapter().getCount());
    }

    @Test
    public void pickedNumberIsCalledWithItsDigitsAndTheDetailsClose() {
        PhoneBookContainerActivity activity = start();
        View details = open(activity, 2, 0);
        View options = details.findViewById(R.id.show_options_layout);
        click(numbers(details).getChildAt(0));
        // Picking a number shows the option buttons and locks the number list until they close.
        assertEquals(View.VISIBLE, options.getVisibility());
        assertFalse(numbers(details).isClickable());

        click(details.findViewById(R.id.call_button));
        // "+44 20-7" is sent with its non-digits dropped, giving "44207".
        assertEquals("44207", command("startcall"));
        Intent callScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallFrameGUIActivity.class.getName(), callScreen.getComponent().getClassName());
        // the hub's call-started intent closes them
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment"));
    }

    @Test
    public void backClosesOptionsThenDetailsThenGoesToTheRoot() {
        PhoneBookContainerActivity activity = start();
        View details = open(activity, 2, 1);
        click(numbers(details).getChildAt(1));
        // The first back only closes the options and makes the number list clickable again. It
        // must not close the details.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, details.findViewById(R.id.show_options_layout).getVisibility());
        assertTrue(numbers(details).isClickable());
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment"));
        // After the details close, the page-2 list is back on screen with both rows laid out.
        assertEquals("Alice,Bob", names(page(activity, 2)));
        assertTrue(page(activity, 2).isAttachedToWindow());
        assertEquals(2, page(activity, 2).getChildCount());
        assertEquals(2, root.getTabHost().getCurrentTab());
        // With nothing left open, back moves the root from the contacts tab to tab 0.
        activity.onBackPressed();
        idle();
        assertEquals(0, root.getTabHost().getCurrentTab());
    }

    @Test
    public void subscribedPageOnlyWithIm() {
        SIPProvider.getInstance().IM = false;
        PhoneBookContainerActivity activity = start();
        // Without IM the subscribed page and its tab disappear. The all-contacts page shifts to
        // index 1, and the tab label follows it there.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.subscribed_numbers_tab).getVisibility());
        assertEquals("Alice,Bob", names(page(activity, 1)));
        TextView right = (TextView) activity.findViewById(R.id.favourites_tab);
        click(right);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(0xFFFFFFFF, right.getCurrentTextColor());
    }

    @Test
    public void smsAndImCommandsCarryTheNumbersDigits() {
        PhoneBookContainerActivity activity = start();
        View details = open(activity, 2, 1);
        // Each pick taps Bob's second row again before its button, so both commands use the same
        // number. "+1 (555) 0102" becomes "15550102".
        pick(details, 1, R.id.sms_button);
        pick(details, 1, R.id.ims_button);
        assertEquals("15550102", command("startsms"));
        assertEquals("15550102", command("startims"));
    }

    @Test
    public void favouriteTogglesBothWaysAndTheFavouritesPageFollows() {
        PhoneBookContainerActivity activity = start();
        View star = open(activity, 2, 1).findViewById(R.id.fav);
        click(star);
        // The star writes the favourite flag to the contact, read back by id, and switches the
        // star drawable to its "on" state.
        assertTrue(ContactLookup.isFavourite(activity, bob + ""));
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star.getBackground()).getCreatedFromResId());
        activity.onBackPressed();
        idle();
        // Page 0 is reloaded after the details close, so Bob now appears after Alice.
        assertEquals("Alice,Bob", names(page(activity, 0)));

        // Unstarring from the favourites page, where Bob is row 1, removes him from that page once
        // the details close.
        star = open(activity, 0, 1).findViewById(R.id.fav);
        click(star);
        assertFalse(ContactLookup.isFavourite(activity, bob + ""));
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(star.getBackground()).getCreatedFromResId());
        activity.onBackPressed();
        idle();
        assertEquals("Alice", names(page(activity, 0)));
    }

    private ShowDetailsActivity details(int width, int height) {
        // Builds a blank PNG of the requested size and stores it as Carol's photo, so the header's
        // scaling and cropping can be checked by the shown bitmap's height.
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        long id = contacts.addContact("Carol", false, bytes.toByteArray(), "555 0199");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowDetailsActivity.class)
                .putExtra("name", "Carol").putExtra("_id", id).putExtra("lookup", "lookup" + id);
        return Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();
    }

    private static int shownHeight(ShowDetailsActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.contact_image)).getDrawable())
                .getBitmap().getHeight();
    }

    private static void touch(ShowDetailsActivity activity, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x 100 and the given y. Only y matters for the header drag.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
        idle();
    }

    @Test
    public void headerPhotoIsCroppedOpensWhileDraggedDownAndSnapsBack() {
        // 160 dpi, so 160dp is 160 px; a narrow photo is widened to the screen and cropped to 160
        ShowDetailsActivity activity = details(100, 400);
        assertEquals(160, shownHeight(activity));
        touch(activity, MotionEvent.ACTION_DOWN, 40);
        // The finger moves from y 40 to 140 in 20 px steps, a 100 px drag down, which must grow
        // the header beyond its resting 160 px.
        for (int y = 60; y <= 140; y += 20) {
            touch(activity, MotionEvent.ACTION_MOVE, y);
        }
        assertTrue(shownHeight(activity) > 160);
        // Releasing the finger returns the header to its resting height.
        touch(activity, MotionEvent.ACTION_UP, 140);
        assertEquals(160, shownHeight(activity));
        // a wide, low photo is squeezed to the screen and not cropped
        assertEquals(100, shownHeight(details(2000, 100)));
    }

    @Test
    public void detailsActivityTogglesTheStarSendsItsCommandAndClosesWhenACallStarts() {
        ShowDetailsActivity activity = details(100, 100);
        click(activity.findViewById(R.id.fav));
        // The standalone activity writes the favourite flag under its own contactId field.
        assertTrue(ContactLookup.isFavourite(activity, activity.contactId + ""));
        click(((ListView) activity.findViewById(R.id.phoneno)).getChildAt(0));
        click(activity.findViewById(R.id.call_button));
        // Carol's only number "555 0199" goes out as digits, and placing the call also finishes
        // the activity.
        assertEquals("5550199", command("startcall"));
        assertTrue(activity.isFinishing());

        ShowDetailsActivity other = details(100, 100);
        // A second activity finishes when the dialpad broadcast arrives, without any tap.
        LocalBroadcastManager.getInstance(other).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter"));
        idle();
        assertTrue(other.isFinishing());
    }
}
