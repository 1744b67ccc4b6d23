/*
 * Robolectric tests that drive the chat activity with either a live local softswitch and file
 * server or none at all. setUp clears the message-database and broadcast-manager singletons, opens
 * a fresh database and records every broadcast on the dialer GUI action into commands. Tests that
 * call startHub wait for real registration and read results from the adapter, the database or the
 * media server's stored files. Tests that skip it set SIPProvider.registered themselves and read
 * the sent command intents. waitFor and click drain the main looper so that posted handlers run
 * before assertions.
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
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.itelmobiledialer.stubs.ProfilePictureServer;
import com.elvalio.itelmobiledialer.stubs.Softswitch;
import com.elvalio.itelmobiledialer.util.EmoticonItem;
import com.elvalio.itelmobiledialer.util.SmileyParser;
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
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The chat screen: messages, files and group chats through the hub and the softswitch stand-in, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Every intent broadcast on the dialer GUI action, in arrival order; tests count it and index
	 * into it, as file(i) does.
	 */
	private final List<Intent> commands = new ArrayList<Intent>();
	/**
	 * Null unless startHub ran; tearDown uses this to decide whether both servers need stopping.
	 */
	private Softswitch softswitch;
	private ProfilePictureServer media;
	/**
	 * Writable handle on this test's database, used by insert and rows to seed and count rows
	 * directly, without the activity.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// Both singletons are static, so they are cleared to get a database and broadcast manager
		// built on this test's application, holding only this test's receiver.
		ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		db = MessageDatabase.getInstance(app).getWritableDatabase();
		// The flag is static and outlives a test; resetting it makes tests without the hub start
		// unregistered, which the "Dialer is not registered" toast relies on.
		SIPProvider.registered = false;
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
			media.stop();
		}
	}

	/**
	 * Polls up to 250 rounds of draining the main looper and sleeping 20 ms, about 5 seconds, so
	 * work on socket or background threads can finish. A condition already true returns at once,
	 * and the final assert carries the message what.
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

	/** The app as it starts, its hub registered with the softswitch stand-in, files going through the media stand-in. */
	private void startHub() throws Exception {
		softswitch = new Softswitch();
		// Port 0 lets the server pick a free port, and the returned port is what the app connects
		// to.
		SIPProvider.getInstance().softswitchPort = softswitch.start(0);
		media = new ProfilePictureServer();
		// The trailing slash lets relative keys such as "files/2000_1_note.png" be appended to
		// form download URLs.
		SIPProvider.getInstance().profilePictureBaseUrl = "http://localhost:" + media.start(0) + "/";
		// Setting up the root activity starts the app's signalling, which registers with the
		// softswitch.
		Robolectric.buildActivity(RootActivity.class).setup();
		waitFor("registered", () -> SIPProvider.registered);
	}

	private static SendMessageActivity open(Intent intent) {
		return Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
	}

	private SendMessageActivity open(String number) {
		return open(new Intent(app, SendMessageActivity.class).putExtra("number", number));
	}

	/**
	 * Every seeded row belongs to 5550101, the number most tests open.
	 */
	private void insert(String content, int type, int status, long date) {
		db.execSQL("INSERT INTO messages (number, messagecontent, messagetype, deliverystatus, date) VALUES"
				+ " ('5550101', ?, ?, ?, ?)", new Object[] { content, type, status, date });
	}

	/**
	 * Builds a new view from the adapter's current cursor, not the one on screen, so it reflects
	 * the latest query.
	 */
	private static View row(SendMessageActivity a, int position) {
		return a.messageAdapter.getView(position, null, a.messageList);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Idling after the click runs handlers the click posted before the caller asserts.
	 */
	private static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void typedTextIsDeliveredAndTheAnswerShows() throws Exception {
		// The startims broadcast makes the root activity start the chat; the loop skips any other
		// activities started along the way until it reaches SendMessageActivity.
		startHub();
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startims", "15550142"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!started.getComponent().getClassName().endsWith("SendMessageActivity"));
		SendMessageActivity a = open(started);

		a.messageInput.setText("Hello :)");
		click(a.sendButton);

		// The input is cleared as soon as the message is handed off, before delivery is confirmed.
		assertEquals("", a.messageInput.getText().toString());
		waitFor("delivered", () -> a.messageAdapter.getCount() == 1
				&& text(row(a, 0), R.id.message_status).equals("Delivered"));
		assertEquals("Hello :)", text(row(a, 0), R.id.message_text));
		// The softswitch gives the number as the sender typed it
		softswitch.sendMessage(SIPProvider.getInstance().username, "+1 555 0142", "Hi back");
		waitFor("answer shown", () -> a.messageAdapter.getCount() == 2);
		assertEquals("Hi back", text(row(a, 1), R.id.message_text));
		// The reply sent from "+1 555 0142" must land on the 15550142 chat and, since that chat is
		// open, leave no unread messages.
		assertEquals(0, MessageDatabase.getInstance(app).getUnreadCount("15550142"));
	}

	@Test
	public void recordedSoundGoesOutAsFile() throws Exception {
		startHub();
		SendMessageActivity a = open("5550101");
		// With the input empty the send button is hidden.
		assertEquals(View.GONE, a.sendButton.getVisibility());

		byte[] sound = record(a);
		assertEquals(View.GONE, a.emoPadContainer.getVisibility());
		waitFor("file sent", () -> a.messageAdapter.getCount() == 1
				&& text(row(a, 0), R.id.message_status).equals("File sent"));
		// Column 3 of the adapter cursor holds the message content.
		String content = a.messageAdapter.getCursor().getString(3);
		assertTrue(content, content.startsWith("[file]:") && content.endsWith(".m4a"));
		assertArrayEquals(sound, media.files.values().iterator().next());

		// With the media server down, the second upload fails and its row shows "Sending failed".
		media.stop();
		record(a);
		waitFor("not sent", () -> a.messageAdapter.getCount() == 2
				&& text(row(a, 1), R.id.message_status).equals("Sending failed"));
	}

	// Records through the sound panel, giving the recorder's file these bytes
	private static byte[] record(SendMessageActivity a) throws Exception {
		// nanoTime makes each recording's bytes distinct, so the comparison with the server's
		// stored file matches this recording.
		byte[] sound = ("sound " + System.nanoTime()).getBytes();
		// The sound button is clicked only while the panel is hidden, so a second call reuses the
		// panel already open.
		if (a.emoPadContainer.getVisibility() != View.VISIBLE) {
			click(a.soundButton);
		}
		// First click starts recording; the bytes are written to the fragment's filePath before
		// the second click stops and sends, so the upload carries them.
		click(a.findViewById(R.id.record_button));
		String path = ReflectionHelpers.getField(a.getSupportFragmentManager().findFragmentById(R.id.emo_pad_container), "filePath");
		Files.write(new File(path).toPath(), sound);
		click(a.findViewById(R.id.record_button));
		return sound;
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void incomingFileIsSavedBeforeItShowsReceived() throws Exception {
		startHub();
		// A 4×4 PNG; native graphics mode lets the thumbnail decode to a real width of 4, which
		// the last wait checks.
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		// The key is the URL path after the base URL, so the app's download of that URL gets these
		// bytes.
		media.files.put("files/2000_1_note.png", png.toByteArray());
		SendMessageActivity a = open("5550101");
		softswitch.sendMessage(SIPProvider.getInstance().username, "5550101", "[file]:" + SIPProvider.getInstance().profilePictureBaseUrl
				+ "files/2000_1_note.png");
		// Task by task, so that the row is seen before the download's end is
		for (int i = 0; i < 250 && rows("1000") == 0; i++) {
			// A task runs only when one is queued, and the sleep gives the download thread time
			// between tasks.
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			Thread.sleep(10);
		}
		// Status 1000 is the incoming file still being fetched, which the bubble shows as
		// "Receiving…".
		assertEquals(1, rows("1000"));
		waitFor("shown", () -> a.messageAdapter.getCount() == 1);
		View shown = row(a, 0);
		waitFor("received", () -> a.messageAdapter.getCount() == 1
				&& text(row(a, 0), R.id.message_status).equals("File received"));
		// substring(7) drops the seven-character "[file]:" prefix, leaving the local path the file
		// was saved to.
		String path = a.messageAdapter.getCursor().getString(3).substring(7);
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(path).toPath()));
		// the row's view shows the picture once the file is received
		waitFor("thumbnail", () -> ((android.widget.ImageView) a.messageAdapter.getView(0, shown, a.messageList)
				.findViewById(R.id.message_thumbnail)).getDrawable().getIntrinsicWidth() == 4);
	}

	/**
	 * Counts rows with this status across all numbers.
	 */
	private int rows(String status) {
		android.database.Cursor cursor = db.rawQuery("SELECT * FROM messages WHERE deliverystatus=?", new String[] { status });
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Opens a menu option, checks it asked for a pick with the expected request code, and answers
	 * with a single number.
	 */
	private void pickPeople(SendMessageActivity a, int option, int request, String number) {
		click(a.findViewById(option));
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(request, pick.requestCode);
		answer(a, pick, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("selectednumbers", new ArrayList<String>(Arrays.asList(number))));
	}

	@Test
	public void groupIsCreatedChangedAndLeft() throws Exception {
		startHub();
		// "555-0101" is stored without its dash, as the member check below shows.
		SendMessageActivity a = open(new Intent(app, SendMessageActivity.class).putExtra("groupname", "Team")
				.putExtra("selectednumbers", new String[] { "555-0101", "5550102" }).putExtra("create_group", true));
		// Input stays disabled until the softswitch confirms the group.
		assertFalse(a.messageInput.isEnabled());
		// Advances the paused clock by 100 ms so delayed tasks run before polling starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor("group created", () -> a.messageInput.isEnabled());
		String group = SendMessageActivity.groupId;
		MessageDatabase store = MessageDatabase.getInstance(app);
		assertEquals("5550101;5550102", String.join(";", store.getGroupMembers(group)));

		a.messageInput.setText("hi all");
		click(a.sendButton);
		waitFor("group message delivered", () -> a.messageAdapter.getCount() == 1
				&& text(row(a, 0), R.id.message_status).equals("Delivered"));
		byte[] sound = record(a);
		waitFor("group file sent", () -> a.messageAdapter.getCount() == 2
				&& text(row(a, 1), R.id.message_status).equals("File sent"));
		assertArrayEquals(sound, media.files.values().iterator().next());
		click(a.findViewById(R.id.contact_info_bar));
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof GroupMembersFragment);

		// 1001 adds and 1002 removes, so the members go from 5550101;5550102 to 5550102;5550103.
		pickPeople(a, R.id.textViewAddPeople, 1001, "5550103");
		pickPeople(a, R.id.textViewRemovePeople, 1002, "5550101");
		assertEquals("5550102;5550103", String.join(";", store.getGroupMembers(group)));

		click(a.menuImage);
		click(a.findViewById(R.id.textViewChangeGroupName));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Crew");
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("Crew", store.getGroupName(group));
		assertEquals("Crew", a.nameView.getText().toString());

		// Leaving closes the chat and marks the group inactive (0) in the database.
		click(a.findViewById(R.id.textViewLeaveChat));
		assertTrue(a.isFinishing());
		assertEquals(0, store.getGroupActiveState(group));
	}

	@Test
	public void sendsOnlyRegisteredTextThatIsNotEmpty() {
		// No hub here, so registered is still false from setUp.
		SendMessageActivity a = open("555-0101");
		a.messageInput.setText("hello");
		click(a.sendButton);
		assertEquals("Dialer is not registered", toast());
		assertEquals("hello", a.messageInput.getText().toString());
		assertTrue(commands.isEmpty());

		SIPProvider.registered = true;
		// Once registered, empty text still sends nothing.
		a.messageInput.setText("");
		click(a.sendButton);
		assertTrue(commands.isEmpty());
		a.messageInput.setText("hello");
		// The editor action sends as the send button does; the command carries the number without
		// its dash, followed by the text.
		a.messageInput.onEditorAction(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, commands.size());
		assertEquals(Arrays.asList("5550101", "hello"), Arrays.asList(commands.get(0).getStringArrayExtra("outgoingmessage")));
	}

	@Test
	public void emoticonIsAppendedAndBackClosesPanel() {
		SendMessageActivity a = open("5550101");
		a.messageInput.setText("Hi");
		// Picking grid item 1 appends that emoticon's unicode text to what is already typed.
		click(a.findViewById(R.id.button_emoticon));
		GridView grid = (GridView) a.findViewById(R.id.emo_grid);
		click(grid.getAdapter().getView(1, null, grid));
		assertEquals("Hi" + ((EmoticonItem) SmileyParser.emoticons.get(1)).unicode, a.messageInput.getText().toString());

		// With the panel open, back closes the panel instead of finishing the activity.
		a.onBackPressed();
		assertEquals(View.GONE, a.emoPadContainer.getVisibility());
		assertFalse(a.isFinishing());
	}

	@Test
	public void deliveryStateShowsOnEachBubble() {
		// Type and status pick each label: 0/0 gives "Sending…", 0/404 text gives "Not delivered",
		// 1/1000 file gives "Receiving…", and 0/404 file gives "Sending failed", so the same
		// status reads differently for a file.
		insert("one", 0, 0, 1000);
		insert("two", 0, 404, 2000);
		insert("[file]:/sdcard/b.pdf", 1, 1000, 3000);
		insert("[file]:/sdcard/c.mp4", 0, 404, 4000);
		SendMessageActivity a = open("5550101");
		waitFor("rows", () -> a.messageAdapter.getCount() == 4);
		String[] states = { "Sending…", "Not delivered", "Receiving…", "Sending failed" };
		for (int i = 0; i < 4; i++) {
			assertEquals(states[i], text(row(a, i), R.id.message_status));
		}
	}

	@Test
	public void olderMessagesLoadAtTheTop() {
		// 60 rows with rising dates; the first page holds the newest 50, m11 to m60, oldest at the
		// top.
		for (int i = 1; i <= 60; i++) {
			insert("m" + i, i % 2, 200, i * 1000L);
		}
		SendMessageActivity a = open("5550101");
		waitFor("newest 50", () -> a.messageAdapter.getCount() == 50);
		assertEquals("m11", text(row(a, 0), R.id.message_text));

		// Scrolling to the top loads the 10 older rows above the current ones.
		a.messageList.setSelection(0);
		waitFor("all 60", () -> a.messageAdapter.getCount() == 60);
		assertEquals("m1", text(row(a, 0), R.id.message_text));
		assertEquals("m60", text(row(a, 59), R.id.message_text));
	}

	/**
	 * Grid positions run 0 photo, 1 video, 2 gallery, 3 file; returns the pick the chosen option
	 * started.
	 */
	private IntentForResult option(SendMessageActivity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.sharing_grid);
		click(grid.getAdapter().getView(position, null, grid).findViewById(R.id.sharing_icon));
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/**
	 * The second element of a command's outgoingfile array is the path being sent.
	 */
	private String file(int command) {
		return commands.get(command).getStringArrayExtra("outgoingfile")[1];
	}

	private static void answer(SendMessageActivity a, IntentForResult request, int result, Object data) {
		// A Uri is wrapped as the data of a result intent; null passes through as no data.
		shadowOf(a).receiveResult(request.intent, result, data instanceof Uri ? new Intent().setData((Uri) data) : (Intent) data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachFileOptionAsksItsAppThenSendsOrCancels() throws Exception {
		// Registering a resolver for both capture actions lets the camera intents resolve to an
		// activity.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = camera.activityInfo.name = "Camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
		SIPProvider.registered = true;
		SendMessageActivity a = open("5550101");
		click(a.findViewById(R.id.button_filetransfer));

		IntentForResult photo = option(a, 0);
		assertEquals(101, photo.requestCode);
		String path = ((Uri) photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// A photo capture returns no data, so its EXTRA_OUTPUT path is what gets sent.
		answer(a, photo, Activity.RESULT_OK, null);
		assertEquals(path, file(0));
		IntentForResult video = option(a, 1);
		assertEquals(103, video.requestCode);
		answer(a, video, Activity.RESULT_CANCELED, null);
		assertEquals("Video capture cancelled", toast());
		// The cancelled video leaves the earlier photo in place, while a cancelled photo removes
		// its own empty target file.
		assertTrue(new File(path).exists());
		photo = option(a, 0);
		path = ((Uri) photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		answer(a, photo, Activity.RESULT_CANCELED, null);
		assertEquals("Image capture cancelled", toast());
		assertFalse(new File(path).exists());

		IntentForResult gallery = option(a, 2);
		assertEquals(104, gallery.requestCode);
		answer(a, gallery, Activity.RESULT_OK, Uri.fromFile(new File("/sdcard/p.jpg")));
		assertEquals("/sdcard/p.jpg", file(1));
		// A non-file URI is refused with a toast and sends nothing.
		answer(a, option(a, 2), Activity.RESULT_OK, Uri.parse("http://localhost/p.jpg"));
		assertEquals("The selected file is not locally stored", toast());

		IntentForResult file = option(a, 3);
		assertEquals(102, file.requestCode);
		answer(a, file, Activity.RESULT_OK, Uri.fromFile(new File("/sdcard/d.txt")));
		assertEquals("/sdcard/d.txt", file(2));
		answer(a, option(a, 3), Activity.RESULT_CANCELED, null);
		assertEquals("File selection canceled", toast());
		// Only the photo, the gallery image and the document produced commands.
		assertEquals(3, commands.size());
	}

	/**
	 * Uses the laid-out child, so callers wait until the list has drawn its rows.
	 */
	private static void longPressFirst(SendMessageActivity a) {
		a.messageList.getChildAt(0).findViewById(R.id.message_bubble).performLongClick();
	}

	@Test
	public void popupCopiesDeletesAndForwardsToAPickedContact() {
		insert("first", 0, 200, 1000);
		insert("second", 1, 200, 2000);
		SendMessageActivity a = open("5550101");
		waitFor("rows", () -> a.messageList.getChildCount() == 2);

		longPressFirst(a);
		assertTrue(a.popupWindow.isShowing());
		click(a.popupWindow.copyButton);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText());

		longPressFirst(a);
		click(a.popupWindow.deleteButton);
		waitFor("deleted", () -> a.messageAdapter.getCount() == 1);
		assertEquals("second", text(row(a, 0), R.id.message_text));

		// Bob is registered in the contacts provider so the forward pick can resolve his number.
		long bob = ContactsProviderStub.register().addContact("Bob", false, null, "555-0199");
		waitFor("one row", () -> a.messageList.getChildCount() == 1);
		longPressFirst(a);
		click(a.popupWindow.forwardButton);
		// Forward closes the popup and asks for a contact with request 100; the pick opens a chat
		// with Bob's dashless number and the message as compose text.
		assertFalse(a.popupWindow.isShowing());
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(100, pick.requestCode);
		answer(a, pick, Activity.RESULT_OK, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bob));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("5550199", next.getStringExtra("number"));
		assertEquals("second", next.getStringExtra("compose"));
	}
}
