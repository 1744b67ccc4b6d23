/*
 * Drives the call log screen end to end under Robolectric. Each test writes rows straight into the
 * calllogs table of a fresh MessageDatabase. It then starts the screen, either through
 * RootActivity's second tab or on its own, reads the rendered list rows, taps views, and checks
 * both the table and the list. The helpers run the main looper and sleep in small steps, because
 * rows load asynchronously. Page numbers 0, 1 and 2 map to the all-calls, VoIP and access-number
 * fragments.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.mobiledialer.global_city.albatross.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** The call log tab as RootActivity embeds it: reading, calling back and deleting, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CallLogActivityTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Taken once per test instance, so every row in a test is dated against the same moment.
	 */
	private final long now = System.currentTimeMillis();
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// The singleton is cleared before and after each test so that getInstance opens a new
		// database for the current application instead of reusing one from a previous test.
		ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
		db = MessageDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
	}

	/**
	 * Every row gets duration 65, and the new row id is returned. In these tests, type 3 rows are
	 * listed on the access-number page and types 0 to 2 on the VoIP page, while all types appear
	 * on the all-calls page.
	 */
	private long insert(String number, int type, long date) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("duration", 65);
		values.put("type", type);
		values.put("date", date);
		return db.insert("calllogs", null, values);
	}

	/**
	 * The where text is pasted into the SQL, so count("1") counts every row.
	 */
	private int count(String where) {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM calllogs WHERE " + where, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	private static void waitFor(String what, BooleanSupplier condition) {
		// Runs up to 250 rounds of 20 ms of looper time plus 20 ms of real sleep, about 5 seconds
		// in all. The real sleep lets background loading finish, and the final assert fails with
		// the given description.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** Starts the app, shows the Call log tab and waits until the all-calls page shows rows. */
	private CallLogActivity start(int rows) {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		// Tab 1 is the call log, whose activity the local activity manager holds under 'calllog'.
		// A rows value of 0 waits only for the list to exist.
		root.getTabHost().setCurrentTab(1);
		CallLogActivity activity = (CallLogActivity) root.getLocalActivityManager().getActivity("calllog");
		waitFor("rows shown", () -> list(activity, 0) != null && (rows == 0 || list(activity, 0).getChildCount() == rows));
		return activity;
	}

	private static ListView list(CallLogActivity activity, int page) {
		// Page 0 is all calls, 1 is VoIP, and any other value is the access-number page.
		return page == 0 ? activity.allCallsFragment.listView
				: page == 1 ? activity.voipFragment.listView : activity.accessNumberFragment.listView;
	}

	private static String text(ListView list, int row, int id) {
		// The row number counts laid-out children from the top, which in these tests puts the
		// newest call first.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the screen for a second, as the display would, so that the pager's scroll ends. */
	private static void frames(CallLogActivity activity) {
		// 50 rounds of 20 ms give one second of frames, drawn onto an offscreen canvas of the
		// window's size.
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			decor.draw(canvas);
		}
	}

	/** Shows the page by its tab and waits for its first load. */
	private static void show(CallLogActivity activity, int page) {
		click(activity.findViewById(page == 0 ? R.id.all_tab
				: page == 1 ? R.id.voip_call_tab : R.id.access_number_tab));
		frames(activity);
		// A page counts as loaded once its CursorAdapter has a cursor, even an empty one.
		waitFor("page loaded", () -> list(activity, page) != null
				&& ((CursorAdapter) list(activity, page).getAdapter()).getCursor() != null);
	}

	/** Shows the page, enters edit mode on it and ticks the given rows. */
	private static void edit(CallLogActivity activity, int page, int... rows) {
		show(activity, page);
		// The same button enters edit mode and, pressed again, leaves it; the forgotten-ticks test
		// relies on this.
		click(activity.findViewById(R.id.delete_call_log));
		for (int row : rows) {
			click(list(activity, page).getChildAt(row).findViewById(R.id.log_item));
		}
	}

	private static View page(ListView list) {
		// The list's parent holds the page's select-all and take-action controls.
		return (View) list.getParent();
	}

	@Test
	public void showsHistoryNewestFirstUnderDateHeaders() {
		long older = now - 5 * DAY;
		// Rows are dated five days ago, yesterday, and twice now; only 5550103 belongs to a stub
		// contact, which has a 7 by 5 PNG photo.
		insert("5550100", 1, older);
		insert("5550101", 0, now - DAY);
		insert("5550102", 2, now);
		insert("5550103", 0, now);
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		ContactsProviderStub.register().addContact("Alice", false, photo.toByteArray(), "5550103");
		CallLogActivity activity = start(4);
		ListView all = activity.allCallsFragment.listView;
		// Waits for the contact lookups to finish: a number with no contact shows the number as
		// its name and 'unknown' in the number field.
		waitFor("unknown numbers", () -> text(all, 3, R.id.pcl_number).equals("unknown"));

		// Newest first: the contact's row shows its name, its number and a photo 7 wide, while
		// today's other row shows its number as the name.
		assertEquals("Alice", text(all, 0, R.id.pcl_name));
		assertEquals("5550103", text(all, 0, R.id.pcl_number));
		ImageView picture = (ImageView) all.getChildAt(0).findViewById(R.id.contact_image);
		assertEquals(7, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertEquals("5550102", text(all, 1, R.id.pcl_name));
		assertEquals("Today", text(all, 0, R.id.header));
		// Only the first row of a day shows the header, so the second row of today hides
		// header_spec.
		assertEquals(View.GONE, all.getChildAt(1).findViewById(R.id.header_spec).getVisibility());
		assertEquals("Yesterday", text(all, 2, R.id.header));
		// Days older than yesterday get a 'dd, MMM yyyy' header.
		assertEquals(new SimpleDateFormat("dd, MMM yyyy").format(new Date(older)), text(all, 3, R.id.header));
		assertEquals("5550100", text(all, 3, R.id.pcl_name));
	}

	@Test
	public void tapOnRowStartsCallScreenForItsNumber() {
		insert("5550142", 0, now);
		CallLogActivity activity = start(1);
		// Clears earlier starts so that the next started activity is the one the tap causes.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		click(activity.allCallsFragment.listView.getChildAt(0).findViewById(R.id.log_item));

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CallFrameGUIActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("5550142", started.getStringExtra("number"));
	}

	@Test
	public void deletesTickedRowsFromTableAndList() {
		// Newest first, rows 0 and 1 are 5550003 and 5550002, so ticking them must leave only the
		// oldest row.
		long keep = insert("5550001", 0, now - 2000);
		insert("5550002", 1, now - 1000);
		insert("5550003", 3, now);
		CallLogActivity activity = start(3);

		edit(activity, 0, 0, 1);
		assertEquals(View.VISIBLE, list(activity, 0).getChildAt(0).findViewById(R.id.item_select).getVisibility());
		// take_action deletes the ticked rows; afterwards the table keeps one row, the list
		// shrinks to that row and edit mode ends.
		click(page(list(activity, 0)).findViewById(R.id.take_action));

		assertEquals(1, count("1"));
		assertEquals(1, count("_id = " + keep));
		waitFor("one row left", () -> list(activity, 0).getChildCount() == 1);
		assertFalse(activity.allCallsFragment.editMode);
	}

	@Test
	public void pagesFollowVoipAndCallthroughSettings() {
		// Default settings give three pages: the type 0 row shows on the VoIP page and the type 3
		// row on the access-number page.
		insert("5550001", 0, now - 1000);
		insert("5550002", 3, now);
		CallLogActivity three = start(2);
		assertEquals(3, three.fragments.size());
		assertEquals(View.VISIBLE, three.findViewById(R.id.calllog_tabs).getVisibility());
		show(three, 1);
		assertEquals(1, list(three, 1).getChildCount());
		assertEquals("5550001", text(list(three, 1), 0, R.id.pcl_name));
		show(three, 2);
		assertEquals(1, list(three, 2).getChildCount());
		assertEquals("5550002", text(list(three, 2), 0, R.id.pcl_name));

		// With callthrough off, a newly built screen has a single page, shown through call_history
		// with the tab strip hidden.
		SIPProvider.getSettings().CALLTHROUGH = false;
		CallLogActivity one = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		assertEquals(1, one.fragments.size());
		assertEquals(View.VISIBLE, one.findViewById(R.id.call_history).getVisibility());
		assertEquals(View.GONE, one.findViewById(R.id.calllog_tabs).getVisibility());
	}

	@Test
	public void loadsNextFiftyRowsAtLastRow() {
		// 120 rows one second apart, newest first. The adapter starts with 50 rows, and selecting
		// the last loaded row fetches 50 more: 50, then 100, then the remaining 20 for 120.
		// Selecting row 119 then finds nothing new, cursorUnchanged records this, and the count
		// stays at 120.
		for (int i = 0; i < 120; i++) {
			insert("555" + i, 0, now - i * 1000);
		}
		CallLogActivity activity = start(0);
		CallLogFragment2 all = activity.allCallsFragment;
		waitFor("first page", () -> all.adapter.getCount() == 50);
		all.listView.setSelection(49);
		waitFor("second page", () -> all.adapter.getCount() == 100);
		all.listView.setSelection(99);
		waitFor("last rows", () -> all.adapter.getCount() == 120);
		all.listView.setSelection(119);
		waitFor("no more pages", () -> all.cursorUnchanged);
		assertEquals(120, all.adapter.getCount());
	}

	@Test
	public void selectAllDeletesOnlyItsPagesKind() {
		// Select all on the access-number page deletes only type 3 rows. Then a new type 3 row is
		// added, and select all on the VoIP page deletes only types below 3, so the all page is
		// left with just the new access-number row.
		insert("5550001", 0, now - 2000);
		insert("5550002", 2, now - 1000);
		insert("5550003", 3, now);
		CallLogActivity activity = start(3);

		edit(activity, 2);
		click(page(list(activity, 2)).findViewById(R.id.edit_option_select_all));
		click(page(list(activity, 2)).findViewById(R.id.take_action));
		assertEquals(0, count("type = 3"));
		assertEquals(2, count("type < 3"));

		insert("5550004", 3, now);
		edit(activity, 1);
		click(page(list(activity, 1)).findViewById(R.id.edit_option_select_all));
		click(page(list(activity, 1)).findViewById(R.id.take_action));
		assertEquals(0, count("type < 3"));
		assertEquals(1, count("type = 3"));
		waitFor("all page keeps the access number row", () -> list(activity, 0).getChildCount() == 1);
	}

	@Test
	public void untickingRowAfterSelectAllKeepsIt() {
		// Newest first, row 1 is the older 5550001; ticking it after select all unticks it, so
		// only 5550002 is deleted.
		long keep = insert("5550001", 0, now - 1000);
		insert("5550002", 1, now);
		CallLogActivity activity = start(2);

		edit(activity, 0);
		click(page(list(activity, 0)).findViewById(R.id.edit_option_select_all));
		click(list(activity, 0).getChildAt(1).findViewById(R.id.log_item));
		click(page(list(activity, 0)).findViewById(R.id.take_action));
		assertEquals(1, count("1"));
		assertEquals(1, count("_id = " + keep));
	}

	@Test
	public void ticksOfAnEditModeLeftWithoutDeletingAreForgotten() {
		insert("5550001", 0, now - 3000);
		insert("5550002", 1, now - 2000);
		insert("5550003", 3, now - 1000);
		insert("5550004", 3, now);
		CallLogActivity activity = start(4);
		// Pages are visited in the order access-number, VoIP, all, and each holds two rows when
		// visited: two type 3 rows, then two other rows, then the two rows left. Each round ticks
		// row 0, leaves edit mode, enters it again and ticks row 1. So only one row goes per
		// round, and the table falls to 3, then 2, then 1 rows.
		int[] pages = { 2, 1, 0 };
		for (int i = 0; i < pages.length; i++) {
			int page = pages[i];
			show(activity, page);
			waitFor("two rows", () -> list(activity, page).getChildCount() == 2);
			edit(activity, page, 0);
			click(activity.findViewById(R.id.delete_call_log));
			edit(activity, page, 1);
			click(page(list(activity, page)).findViewById(R.id.take_action));
			assertEquals(3 - i, count("1"));
		}
	}

	@Test
	public void contextMenuDeletesLongPressedRow() {
		insert("5550001", 0, now - 1000);
		insert("5550002", 1, now);
		CallLogActivity activity = start(2);

		// A long press opens a dialog whose first item deletes the row. Row 0 is the newer
		// 5550002, so that number must be gone from both the table and the list.
		assertTrue(list(activity, 0).getChildAt(0).findViewById(R.id.log_item).performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, count("number = '5550002'"));
		waitFor("row leaves the list", () -> list(activity, 0).getChildCount() == 1);
	}

	@Test
	public void pageChangeAndResumeLeaveEditMode() {
		insert("5550001", 0, now);
		// Built on its own rather than inside RootActivity, so the controller can pause and resume
		// it.
		ActivityController<CallLogActivity> controller = Robolectric.buildActivity(CallLogActivity.class).setup();
		CallLogActivity activity = controller.get();
		waitFor("rows shown", () -> list(activity, 0) != null && list(activity, 0).getChildCount() == 1);

		edit(activity, 0);
		assertTrue(activity.allCallsFragment.editMode);
		// Showing another page ends the first page's edit mode.
		show(activity, 1);
		assertFalse(activity.allCallsFragment.editMode);

		edit(activity, 1);
		assertTrue(activity.voipFragment.editMode);
		// A pause followed by a resume also ends edit mode.
		controller.pause().resume();
		assertFalse(activity.voipFragment.editMode);
	}
}
