/*
 * Tests the chat screens under Robolectric. Rows are written straight into the messages, groups
 * and presence tables, then IMSFragmentActivity, the people picker or the members dialog is built
 * and read back through its list views. Dialer GUI broadcasts are captured as whole intents. Tests
 * that need SIP or picture uploads start a Softswitch or ProfilePictureServer, which tearDown
 * stops. Lists and replies arrive asynchronously, so waitFor polls while idling the main looper,
 * and rows() reports a count only once the list has laid out that many child views, so getChildAt
 * can follow a wait.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.ProfilePictureServer;
import com.elvalio.itelmobiledialer.stubs.Softswitch;
import com.elvalio.mobiledialer.global_city.albatross.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Chat lists, status, people picking and the members dialog, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class ChatListsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Every dialer GUI broadcast as a whole intent, in arrival order; tests read the last one's
	 * extras.
	 */
	private final List<Intent> commands = new ArrayList<Intent>();
	private SQLiteDatabase db;
	/**
	 * Both servers are made only by the tests that need them, and tearDown stops whichever is set.
	 */
	private Softswitch softswitch;
	private ProfilePictureServer pictureServer;

	@Before
	public void setUp() {
		// Drops the previous test's database instance so that getInstance opens one for this
		// application.
		ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
		db = MessageDatabase.getInstance(app).getWritableDatabase();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				commands.add(intent);
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
	}

	@After
	public void tearDown() {
		if (softswitch != null) {
			softswitch.stop();
		}
		if (pictureServer != null) {
			pictureServer.stop();
		}
		ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
	}

	/**
	 * Polls 250 rounds of idling the main looper plus a 20 ms sleep, up to about five seconds, and
	 * fails with the given message if the condition is still false.
	 */
	private static void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/**
	 * Idles the main looper after the click so that work the click posted has run before the test
	 * reads views.
	 */
	private static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * messagetype is always 1 here; date orders conversations newest first, and unread is 1 or 0.
	 */
	private void message(String number, String groupId, String content, int unread, long date) {
		db.execSQL("INSERT INTO messages (number, groupid, messagecontent, messagetype, date, unread) VALUES (?, ?, ?, 1, ?, ?)",
				new Object[] { number, groupId, content, date, unread });
	}

	/**
	 * Every group is named Team; members are separated by semicolons, and admin is 1 for a group
	 * the user administers and 0 otherwise.
	 */
	private void group(String groupId, String members, int admin) {
		db.execSQL("INSERT INTO groups (groupid, groupname, members, admin) VALUES (?, 'Team', ?, ?)", new Object[] { groupId, members, admin });
	}

	/**
	 * The state is stored as given; the presence test below shows busy read back as 2 and away as
	 * 3.
	 */
	private void presence(String number, String name, int state, String note) {
		db.execSQL("INSERT INTO presence (number, name, presencestate, presencenote) VALUES (?, ?, ?, ?)",
				new Object[] { number, name, state, note });
	}

	/**
	 * Returns -1 until the adapter exists and the list has laid out as many child views as the
	 * adapter holds. A wait on a count therefore also waits for rows getChildAt can read; e.g. 3
	 * entries with 2 child views give -1.
	 */
	private static int rows(IMSHistoryFragment list) {
		int count = list == null || list.historyAdapter == null ? -1 : list.historyAdapter.getCount();
		return count >= 0 && count == list.historyList.getChildCount() ? count : -1;
	}

	/**
	 * Builds the chat screen and waits for its first page to show exactly this many conversations.
	 */
	private IMSFragmentActivity openChats(int rows) {
		IMSFragmentActivity a = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
		waitFor(rows + " rows", () -> a.firstPageFragment != null && rows(a.firstPageFragment) == rows);
		return a;
	}

	/** Newest first: the group g1, 5550102, 5550101 (newest "see you"). */
	private void threeChats() {
		message("5550101", null, "hello", 0, 1000);
		message("5550101", null, "see you", 0, 2000);
		message("5550102", null, "pizza tonight?", 0, 3000);
		message("5550103", "g1", "group hi", 0, 4000);
		// g1 lists three members, so its row reads 3 Participants.
		group("g1", "5550101;5550102;5550103", 1);
	}

	@Test
	public void oneRowPerConversationOpensItsChat() {
		threeChats();
		IMSFragmentActivity a = openChats(3);
		ListView list = a.firstPageFragment.historyList;
		assertEquals("Team", text(list.getChildAt(0), R.id.pcl_name));
		assertEquals("3 Participants", text(list.getChildAt(0), R.id.pcl_number));
		// 5550101 has two messages but only one row, which shows the newer "see you" from date
		// 2000.
		assertEquals("see you", text(list.getChildAt(2), R.id.pcl_duration));
		// The group is also the single row of the second page.
		waitFor("groups page", () -> rows(a.secondPageFragment) == 1);

		// Opening a one-to-one row passes its number; opening the group row passes its group id.
		click(list.getChildAt(2).findViewById(R.id.pcl_content));
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(SendMessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("5550101", chat.getStringExtra("number"));
		click(list.getChildAt(0).findViewById(R.id.pcl_content));
		assertEquals("g1", shadowOf(a).getNextStartedActivity().getStringExtra("groupid"));

		message("5550104", null, "new here", 1, 5000);
		// The message is stored first and then announced; the broadcast makes the list reload, and
		// the new number becomes a fourth conversation.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.messageintent")
				.putExtra("message", true).putExtra("number", "5550104"));
		waitFor("new conversation", () -> a.firstPageFragment.historyAdapter.getCount() == 4);
	}

	@Test
	public void pickedPeopleAndNameStartAGroupChat() {
		presence("5550101", "Ann", 1, "at work");
		presence("5550102", "Bob", 3, "away");
		IMSFragmentActivity a = openChats(0);
		// Creating a group starts the picker for a result; that intent both builds the picker and
		// takes the result back.
		click(a.firstPageFragment.getView().findViewById(R.id.create_group_button));
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();

		IMSPeopleSelectionActivity p = Robolectric.buildActivity(IMSPeopleSelectionActivity.class, pick.intent).setup().get();
		waitFor("two people", () -> p.contactList.getChildCount() == 2);
		assertEquals("Ann", text(p.contactList.getChildAt(0), R.id.name));
		// Ticks Bob, the second row, and leaves Ann unticked.
		click(p.contactList.getChildAt(1));
		((EditText) p.findViewById(R.id.group_name)).setText("Team");
		click(p.findViewById(R.id.selection_done));
		assertTrue(p.isFinishing());
		Intent result = shadowOf(p).getResultIntent();
		// The picker returns the ticked numbers as a string list.
		assertEquals(Arrays.asList("5550102"), result.getStringArrayListExtra("selectednumbers"));

		// Handing that result back makes the chat screen start a new group chat, with the numbers
		// as an array and the typed name.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, result);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertArrayEquals(new String[] { "5550102" }, chat.getStringArrayExtra("selectednumbers"));
		assertEquals("Team", chat.getStringExtra("groupname"));
		assertTrue(chat.getBooleanExtra("create_group", false));
	}

	// The app as it starts, registered with the softswitch stand-in
	private void startRegistered() throws Exception {
		softswitch = new Softswitch();
		SIPProvider.getInstance().softswitchPort = softswitch.start(0);
		Robolectric.buildActivity(RootActivity.class).setup();
		waitFor("registered", () -> SIPProvider.registered);
	}

	@Test
	public void groupAnotherUserMakesShowsOnTheGroupsPageAndFollowsItsRename() throws Exception {
		startRegistered();
		// The Softswitch sends a create for group Trip with two members, 1000 and 555-0102, and
		// returns the group id it used.
		String group = softswitch.groupMessage("5550101", "create", null, "Trip", "1000;555-0102");
		// The group's message arrives unread, so one unread row means it is stored.
		waitFor("stored", () -> MessageDatabase.getInstance(app).getGroupUnreadCount(group) == 1);
		IMSFragmentActivity a = openChats(1);
		waitFor("groups page", () -> rows(a.secondPageFragment) == 1);
		View row = a.secondPageFragment.historyList.getChildAt(0);
		assertEquals("Trip", text(row, R.id.pcl_name));
		// Two entries in the member list give 2 Participants.
		assertEquals("2 Participants", text(row, R.id.pcl_number));
		click(row.findViewById(R.id.pcl_content));
		SendMessageActivity chat = Robolectric.buildActivity(SendMessageActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The chat opens with its sending area shown.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.message_sending_layout).getVisibility());

		// The rename reaches the groups page that is already open, which shows the new name
		// without being rebuilt.
		softswitch.groupMessage("5550101", "rename", group, null, "Crew");
		waitFor("renamed", () -> text(a.secondPageFragment.historyList.getChildAt(0), R.id.pcl_name).equals("Crew"));
	}

	/**
	 * Reads each picker row as its name, the presence drawable's resource id and its note. The
	 * rows are sorted so that their order on screen does not matter.
	 */
	private List<String> pickerRows() {
		IMSPeopleSelectionActivity p = Robolectric.buildActivity(IMSPeopleSelectionActivity.class).setup().get();
		waitFor("people", () -> p.contactList.getChildCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < p.contactList.getChildCount(); i++) {
			View row = p.contactList.getChildAt(i);
			rows.add(text(row, R.id.name) + " " + shadowOf(row.findViewById(R.id.state).getBackground()).getCreatedFromResId()
					+ " " + text(row, R.id.status));
		}
		rows.sort(null);
		return rows;
	}

	@Test
	public void presenceTheSoftswitchSendsShowsInThePicker() throws Exception {
		startRegistered();
		softswitch.sendPresence("1000", "5550101", "available", "at work");
		// A number sent as "+1 555 0102" is stored with digits only, 15550102, and away is stored
		// as 3.
		softswitch.sendPresence("1000", "+1 555 0102", "away", "back soon");
		waitFor("stored", () -> MessageDatabase.getInstance(app).getPresence("15550102") == 3);
		// Rows show the numbers as names; after sorting, "15550102" comes before "5550101".
		assertEquals(Arrays.asList("15550102 " + android.R.drawable.presence_away + " back soon",
				"5550101 " + android.R.drawable.presence_online + " at work"), pickerRows());

		softswitch.sendPresence("1000", "5550101", "busy", "in a meeting");
		// busy is stored as 2, and sorting keeps 5550101's row second.
		waitFor("changed", () -> MessageDatabase.getInstance(app).getPresence("5550101") == 2);
		assertEquals("5550101 " + android.R.drawable.presence_busy + " in a meeting", pickerRows().get(1));
	}

	/**
	 * Opens a chats screen only to host the dialog, shows the members dialog for the group and
	 * waits for one row per member.
	 */
	private ListView membersDialog(String groupId, String... members) {
		IMSFragmentActivity host = openChats(0);
		GroupMembersFragment.newInstance(members, "Team", groupId).show(host.getSupportFragmentManager().beginTransaction(), "dialog");
		shadowOf(Looper.getMainLooper()).idle();
		GroupMembersFragment dialog = (GroupMembersFragment) host.getSupportFragmentManager().findFragmentByTag("dialog");
		ListView list = (ListView) dialog.getDialog().findViewById(R.id.listViewContacts);
		waitFor(members.length + " members", () -> list.getChildCount() == members.length);
		return list;
	}

	@Test
	public void membersDialogCallsAndRemovesAMember() {
		group("g1", "5550101;5550102", 1);
		presence("5550101", "Ann", 2, "in a meeting");
		ListView list = membersDialog("g1", "5550101", "5550102");
		View ann = list.getChildAt(0);
		// The row shows the number even though Ann has a presence name, with her presence note as
		// its status.
		assertEquals("5550101", text(ann, R.id.textViewContactName));
		assertEquals("in a meeting", text(ann, R.id.textViewContactStatus));
		assertEquals(View.VISIBLE, ann.findViewById(R.id.imageButtonAddToContact).getVisibility());

		click(ann.findViewById(R.id.imageButtonCall));
		// Calling a member broadcasts startcall with that member's number.
		assertEquals("5550101", commands.get(commands.size() - 1).getStringExtra("startcall"));
		click(ann.findViewById(R.id.imageButtonRemove));
		// Removing broadcasts the group id and the number, and the dialog drops the row itself.
		assertArrayEquals(new String[] { "g1", "5550101" }, commands.get(commands.size() - 1).getStringArrayExtra("removegroupmember"));
		waitFor("one member left", () -> list.getChildCount() == 1);
		assertEquals("5550102", text(list.getChildAt(0), R.id.textViewContactName));
		// The one member left shows no remove button.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imageButtonRemove).getVisibility());
	}

	@Test
	public void removeIsHiddenForNonAdmins() {
		group("g2", "5550101;5550102", 0);
		ListView list = membersDialog("g2", "5550101", "5550102");
		// With admin 0 for g2, Remove is hidden even on the first row.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imageButtonRemove).getVisibility());
	}

	/**
	 * Clicks the right tab and finds the status page by the tag FragmentPagerAdapter gives the
	 * third page of ims_pager.
	 */
	private IMSStatusFragment statusPage(IMSFragmentActivity a) {
		click(a.rightTab);
		return (IMSStatusFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ims_pager + ":2");
	}

	@Test
	public void chosenStatusIsPublished() throws Exception {
		startRegistered();
		View page = statusPage(openChats(0)).getView();

		click(page.findViewById(R.id.ims_status_busy_chek));
		assertEquals("Busy", text(page, R.id.ims_status_current_state));
		// The busy choice reaches the Softswitch as a PUBLISH whose text contains busy.
		waitFor("published", () -> softswitch.received.stream().anyMatch(m -> m.startsWith("PUBLISH") && m.contains("busy")));
	}

	@Test
	public void statusChoicesKeepOneCheckedAndTheNote500Characters() {
		View page = statusPage(openChats(0)).getView();
		int[] ids = { R.id.ims_status_available_chek, R.id.ims_status_busy_chek, R.id.ims_status_away_chek,
				R.id.ims_status_offline_chek };
		// Clicks busy, offline, available, away and away again. Clicking the checked item keeps it
		// checked, and every other item stays unchecked.
		for (int chosen : new int[] { 1, 3, 0, 2, 2 }) {
			click(page.findViewById(ids[chosen]));
			for (int i = 0; i < ids.length; i++) {
				assertEquals(i == chosen, ((CheckedTextView) page.findViewById(ids[i])).isChecked());
			}
		}
		// The last choice, away, is saved in preferences and broadcast with a changestatus extra.
		assertEquals("away", app.getSharedPreferences("MobileDialer", 0).getString("presence_status", ""));
		assertTrue(commands.get(commands.size() - 1).hasExtra("changestatus"));

		click(page.findViewById(R.id.ims_status_layout));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A 600-character note is cut to 500 both in preferences and on the page.
		char[] note = new char[600];
		Arrays.fill(note, 'x');
		((EditText) shadowOf(dialog).getView()).setText(new String(note));
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(500, app.getSharedPreferences("MobileDialer", 0).getString("presence_note", "").length());
		assertEquals(500, text(page, R.id.ims_status_textview).length());
	}

	/**
	 * Clicks upload, takes the activity started for a result and answers it with the file's URI.
	 */
	private void choosePicture(IMSFragmentActivity a, View page, File picture) {
		click(page.findViewById(R.id.upload_image));
		IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	@Test
	public void pictureUploadShowsThePictureOrSaysItFailed() throws Exception {
		pictureServer = new ProfilePictureServer();
		// The server takes a free port, and the app uploads under this base URL.
		SIPProvider.getInstance().profilePictureBaseUrl = "http://localhost:" + pictureServer.start(0) + "/";
		IMSFragmentActivity a = openChats(0);
		IMSStatusFragment status = statusPage(a);
		View page = status.getView();
		File picture = new File(app.getCacheDir(), "me.png");
		// The picture is an 8-by-8 PNG, so a width of 8 shows the chosen file is on screen; the
		// camera picture below is 6 wide.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));

		choosePicture(a, page, picture);
		ImageView shown = (ImageView) page.findViewById(R.id.ownerImage);
		waitFor("shown", () -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 8);
		String user = app.getSharedPreferences("MobileDialer", 0).getString("username", "");
		// The server keeps each upload under the user name from preferences, and its bytes must
		// equal the file's.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), pictureServer.pictures.get(user));

		// a camera that answers with an empty intent wrote the prepared file
		click(page.findViewById(R.id.upload_image));
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// The picture is written to imageUri, the file the status page prepared, before the empty
		// result arrives.
		Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(status.imageUri.getPath()));
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		waitFor("captured picture shown", () -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 6);

		// With the server stopped, the upload fails and a toast says so.
		pictureServer.stop();
		pictureServer = null;
		choosePicture(a, page, picture);
		waitFor("failure toast", () -> "Picture upload failed".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchKeepsMatchingConversations() {
		threeChats();
		IMSFragmentActivity a = openChats(3);
		EditText search = (EditText) a.firstPageFragment.getView().findViewById(R.id.searchText);
		// Search matches message text, here pizza in 5550102's message.
		search.setText("pizza");
		waitFor("message text", () -> rows(a.firstPageFragment) == 1);
		// It also matches group names regardless of case: "team" finds Team.
		search.setText("team");
		waitFor("group name", () -> rows(a.firstPageFragment) == 1);
		// An empty search shows all three conversations again.
		search.setText("");
		waitFor("all again", () -> rows(a.firstPageFragment) == 3);
	}

	@Test
	public void tickedRowsOrSelectAllAreDeleted() {
		threeChats();
		IMSFragmentActivity a = openChats(3);
		IMSHistoryFragment chats = a.firstPageFragment;
		// The delete button enters selection mode and shows the select-all header.
		click(a.findViewById(R.id.delete_ims_log));
		assertEquals(View.VISIBLE, chats.getView().findViewById(R.id.select_all_header).getVisibility());
		click(chats.selectAllCheckBox);
		assertTrue(((CheckBox) chats.historyList.getChildAt(0).findViewById(R.id.item_select)).isChecked());
		// Unticking one row clears select-all.
		click(chats.historyList.getChildAt(1).findViewById(R.id.item_select));
		assertFalse(chats.selectAllCheckBox.isChecked());
		// Deletes the two ticked conversations, leaving 5550102, and ends selection mode.
		click(chats.getView().findViewById(R.id.take_action));
		waitFor("the unticked one left", () -> rows(chats) == 1);
		assertFalse(chats.selectionMode);
		assertEquals("5550102", text(chats.historyList.getChildAt(0), R.id.pcl_name));

		// a tick left without deleting is forgotten
		click(a.findViewById(R.id.delete_ims_log));
		click(chats.historyList.getChildAt(0).findViewById(R.id.item_select));
		// Leaving selection mode and entering it again drops the tick. take_action then deletes
		// nothing, and 5550102's one message stays.
		click(a.findViewById(R.id.delete_ims_log));
		click(a.findViewById(R.id.delete_ims_log));
		click(chats.getView().findViewById(R.id.take_action));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "messages"));

		// Select all followed by delete removes the last conversation.
		click(a.findViewById(R.id.delete_ims_log));
		click(chats.selectAllCheckBox);
		click(chats.getView().findViewById(R.id.take_action));
		waitFor("none left", () -> rows(chats) == 0);
	}

	@Test
	public void unreadBadgesShowTheirCounts() {
		message("5550101", null, "one", 1, 1000);
		message("5550101", null, "two", 1, 2000);
		message("5550102", "g1", "group", 1, 3000);
		message("5550103", null, "read", 0, 4000);
		group("g1", "5550102", 1);
		presence("5550101", "Ann", 1, "");
		ListView list = openChats(3).firstPageFragment.historyList;
		// Rows are newest first: 5550103 has no unread message so its badge is gone, g1 has one
		// and 5550101 has two.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.notification).getVisibility());
		assertEquals("1", text(list.getChildAt(1), R.id.notification));
		assertEquals("2", text(list.getChildAt(2), R.id.notification));

		IMSPeopleSelectionActivity p = Robolectric.buildActivity(IMSPeopleSelectionActivity.class).setup().get();
		waitFor("one person", () -> p.contactList.getChildCount() == 1);
		// The picker's badge for Ann counts her two unread one-to-one messages.
		assertEquals("2", text(p.contactList.getChildAt(0), R.id.notification));
	}
}
