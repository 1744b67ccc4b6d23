/*
 * Drives the dialer app end to end under Robolectric against a local Softswitch. setUp points
 * SIPProvider at the Softswitch's port and records every command broadcast on the dialer GUI
 * intent. The tests start RootActivity, wait for registration, and build CallFrameGUIActivity
 * screens from the intents the hub starts. Replies come back asynchronously, so waitFor sleeps in
 * real time while idling the main looper, and seconds() moves the looper clock to drive timers.
 * Static singletons are reset around each test so no database instance, receiver or registration
 * flag carries over.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.media.ToneGenerator;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.media.CallMediaMonitor;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.Softswitch;
import com.elvalio.mobiledialer.global_city.albatross.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The dialer hub, its signalling and the voice call screen, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class DialerHubTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * setUp starts it on port 0 and hands SIPProvider the port start returns; softswitchGot reads
	 * what it received.
	 */
	private final Softswitch softswitch = new Softswitch();
	/**
	 * Each dialer GUI broadcast as "key=value" of its first extra, in arrival order, e.g.
	 * "from_call=accept".
	 */
	private final List<String> commands = new ArrayList<String>();
	/**
	 * Set by startApp; tests that build only a call screen leave it null.
	 */
	private RootActivity root;

	@Before
	public void setUp() throws Exception {
		// These singletons would otherwise keep the previous test's application, database and
		// receivers. Clearing registered makes startApp wait for a fresh REGISTER to succeed.
		ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		SIPProvider.registered = false;
		SIPProvider.getInstance().softswitchPort = softswitch.start(0);
		// Records each broadcast by its first extra only; every command checked here carries one.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String key = intent.getExtras().keySet().iterator().next();
				commands.add(key + "=" + intent.getExtras().get(key));
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
	}

	@After
	public void tearDown() {
		softswitch.stop();
		ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
	}

	/**
	 * Polls up to 250 times, idling the main looper and then sleeping 20 ms, which gives replies
	 * up to about five seconds. It fails with the given message if the condition is still false
	 * after that.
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
	 * setup() takes the root activity to resumed, which builds its tabs; the hub is the child
	 * activity registered under "dialer".
	 */
	private ITelMobileDialerGUI startApp() {
		root = Robolectric.buildActivity(RootActivity.class).setup().get();
		ITelMobileDialerGUI hub = (ITelMobileDialerGUI) root.getLocalActivityManager().getActivity("dialer");
		waitFor("registered", () -> SIPProvider.registered);
		return hub;
	}

	/**
	 * Moves the main looper clock one second at a time, so a per-second task such as the call
	 * timer runs at each step; seconds(3) turns the timer to 00:03.
	 */
	private static void seconds(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	// The call screen the hub opened last, started with the hub's intent
	private CallFrameGUIActivity callScreen(String fromDialer, String number) {
		// Takes, and so removes, the newest started intent, checks it against what the hub should
		// send, then builds a screen from that same intent.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CallFrameGUIActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(fromDialer, intent.getStringExtra("from_dialer"));
		assertEquals(number, intent.getStringExtra("number"));
		return Robolectric.buildActivity(CallFrameGUIActivity.class, intent).setup().get();
	}

	private CallFrameGUIActivity outgoingScreen() {
		// Builds a call screen with the extras the hub uses for an outgoing call to 2000, with
		// neither the hub nor the Softswitch involved.
		return Robolectric.buildActivity(CallFrameGUIActivity.class, new Intent(app, CallFrameGUIActivity.class)
				.putExtra("from_dialer", "outgoing").putExtra("number", "2000")).setup().get();
	}

	private static String text(CallFrameGUIActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the newest call log row as number/type/duration, or "" when the table is empty; e.g.
	 * an outgoing three-second call to 2000 reads "2000/0/3".
	 */
	private String callLog() {
		Cursor cursor = MessageDatabase.getInstance(app).getReadableDatabase()
				.rawQuery("SELECT number, type, duration FROM calllogs ORDER BY _id DESC", null);
		String row = cursor.moveToFirst() ? cursor.getString(0) + "/" + cursor.getInt(1) + "/" + cursor.getLong(2) : "";
		cursor.close();
		return row;
	}

	private boolean softswitchGot(String start) {
		// An empty part matches every message, so this form tests only how a message starts.
		return softswitchGot(start, "");
	}

	private boolean softswitchGot(String start, String part) {
		// Matches on the start line plus one contained piece, e.g. "SIP/2.0 200 OK" with "CSeq: 1
		// INVITE", while holding the received list's monitor.
		synchronized (softswitch.received) {
			return softswitch.received.stream().anyMatch(m -> m.startsWith(start) && m.contains(part));
		}
	}

	@Test
	public void appRegistersAndTheDialerTabShowsItAndOpensChatAndMoney() {
		ITelMobileDialerGUI hub = startApp();
		shadowOf(Looper.getMainLooper()).idle();
		// There are three tabs with dialer shown first, and both the static status text and the
		// hub's view report the REGISTER's outcome.
		assertEquals(3, root.getTabHost().getTabWidget().getTabCount());
		assertEquals("dialer", root.getTabHost().getCurrentTabTag());
		assertEquals("Registered", ITelMobileDialerGUI.statusText);
		assertEquals("Registered", hub.statusView.getText().toString());
		assertTrue(softswitchGot("REGISTER sip:localhost"));
		hub.findViewById(R.id.chat_button).performClick();
		// Each button's intent is read and removed, so the next check sees only the money screen.
		assertEquals(IMSFragmentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.money_transfer_button).performClick();
		assertEquals(MoneyTransferActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void outgoingCallRingsConnectsEndsAndIsLogged() {
		startApp();
		// The screen as the hub opens it, made first so that it hears the ringing
		CallFrameGUIActivity screen = outgoingScreen();
		root.startCall("2000");
		shadowOf(Looper.getMainLooper()).idle();
		// Only the hub's intent is checked here; status and timer are read on the screen made
		// above.
		callScreen("outgoing", "2000");
		assertEquals("2000", text(screen, R.id.numtview));
		waitFor("ringing", () -> text(screen, R.id.statustview).equals("Ringing…"));
		// The CALL key answers nothing here: the call still rings
		screen.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ringing…", text(screen, R.id.statustview));
		// Connected shows once the Softswitch answers, and the end-call space appears with it.
		waitFor("connected", () -> text(screen, R.id.statustview).equals("Connected"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.endcall_button_space).getVisibility());
		// Three one-second steps of the looper clock advance the call timer to 00:03.
		seconds(3);
		assertEquals("00:03", text(screen, R.id.timertview));
		screen.findViewById(R.id.endcall_button).performClick();
		waitFor("screen closed", screen::isFinishing);
		// Type 0 marks the outgoing call, and 3 is its duration in seconds, matching the timer.
		assertEquals("2000/0/3", callLog());
		// The BYE reaches the Softswitch after the screen closes, so it is waited for separately.
		waitFor("BYE sent", () -> softswitchGot("BYE sip:2000@localhost"));
	}

	@Test
	public void incomingCallsAnswerDeclineAndVideoOffer() throws Exception {
		startApp();
		// The Softswitch sends an INVITE with no video offer, and the hub answers it by starting
		// the call screen, so the wait is for a started activity.
		softswitch.invite("1000", "3000", false);
		waitFor("incoming call", () -> shadowOf(app).peekNextStartedActivity() != null);
		CallFrameGUIActivity screen = callScreen("incoming", "3000");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.accept_decline_button_space).getVisibility());
		screen.findViewById(R.id.accept_button).performClick();
		// Accepting answers the INVITE, CSeq 1, with 200 OK.
		waitFor("answered", () -> softswitchGot("SIP/2.0 200 OK", "CSeq: 1 INVITE"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.endcall_button_space).getVisibility());
		screen.findViewById(R.id.endcall_button).performClick();
		waitFor("ended", screen::isFinishing);
		// Type 1 marks an answered incoming call; no looper time passed while it was connected, so
		// the duration is 0.
		assertEquals("3000/1/0", callLog());

		softswitch.invite("1000", "3001", false);
		waitFor("second call", () -> shadowOf(app).peekNextStartedActivity() != null);
		CallFrameGUIActivity missed = callScreen("incoming", "3001");
		missed.findViewById(R.id.decline_button).performClick();
		// Declining answers 486 and logs type 2 with duration 0.
		waitFor("busy sent", () -> softswitchGot("SIP/2.0 486"));
		assertEquals("3001/2/0", callLog());

		// A call offering video is answered on the call screen; the video screen then opens over it
		softswitch.invite("1000", "3002", true);
		waitFor("video call", () -> shadowOf(app).peekNextStartedActivity() != null);
		callScreen("incoming", "3002").findViewById(R.id.accept_button).performClick();
		// The activity started after accepting must be the video screen.
		waitFor("connected", () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("com.elvalio.itelmobiledialer.video.VideoCallFrameActivity",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void callControlsSendTheirCommandsAndMarkLevels() {
		// No app or Softswitch here: the screen runs alone, and its commands are read from the
		// broadcasts setUp records.
		CallFrameGUIActivity screen = outgoingScreen();
		for (int id : new int[] { R.id.mute_button, R.id.speaker_button, R.id.sound_button }) {
			((ToggleButton) screen.findViewById(id)).setChecked(true);
		}
		((SeekBar) screen.findViewById(R.id.in_control)).setProgress(2);
		((SeekBar) screen.findViewById(R.id.out_control)).setProgress(4);
		screen.findViewById(R.id.accept_button).performClick();
		screen.findViewById(R.id.decline_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Checked mute and speaker send start_ commands while a checked sound toggle sends
		// stop_sound. In-bar progress 2 becomes in_volume_3, one above the progress, and the out
		// bar's move adds no command to this list.
		assertEquals(List.of("from_call=start_mute", "from_call=start_speaker", "from_call=stop_sound",
				"from_call=in_volume_3", "from_call=accept", "from_call=reject"), commands);
		// In level 3 is green while level 1 stays white, and out progress 4 marks label 5.
		assertEquals(Color.GREEN, ((TextView) screen.findViewById(R.id.in_control_3)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.in_control_1)).getCurrentTextColor());
		assertEquals(Color.GREEN, ((TextView) screen.findViewById(R.id.out_control_5)).getCurrentTextColor());

		// proximity: a reading below the sensor's range is near and blanks the screen
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(proximity).setMaximumRange(5);
		View content = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		screen.onSensorChanged(SensorEventBuilder.newBuilder(proximity, new float[] { 1 }).build());
		assertEquals(View.INVISIBLE, content.getVisibility());
		// A reading of exactly 5, equal to the range, counts as far and brings the content back.
		screen.onSensorChanged(SensorEventBuilder.newBuilder(proximity, new float[] { 5 }).build());
		assertEquals(View.VISIBLE, content.getVisibility());

		// Bluetooth: a connected headset starts it; without one the toggle goes back off
		commands.clear();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
		// With a connected device in the headset proxy, checking the toggle sends start_bluetooth.
		screen.bluetoothButton.setChecked(true);
		// The proxy is swapped for a headset with no devices. Unchecking still sends
		// stop_bluetooth, but checking again sends nothing and leaves the toggle off.
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
		screen.bluetoothButton.setChecked(false);
		screen.bluetoothButton.setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("from_call=start_bluetooth", "from_call=stop_bluetooth"), commands);
		assertFalse(screen.bluetoothButton.isChecked());
	}

	@Test
	public void keypadSendsDtmfAndPlaysItsTones() {
		startApp();
		root.startCall("2000");
		shadowOf(Looper.getMainLooper()).idle();
		CallFrameGUIActivity screen = callScreen("outgoing", "2000");
		waitFor("connected", () -> text(screen, R.id.statustview).equals("Connected"));
		// Clears tones played earlier so that only the four keys below are compared.
		ShadowToneGenerator.reset();
		for (int id : new int[] { R.id.cp_five, R.id.cp_zero, R.id.cp_star, R.id.cp_hash }) {
			screen.findViewById(id).performClick();
		}
		// Each key adds its character to the entered number and plays its DTMF tone; star and hash
		// map to TONE_DTMF_S and TONE_DTMF_P.
		assertEquals("50*#", text(screen, R.id.enternumber));
		List<Integer> tones = new ArrayList<Integer>();
		ShadowToneGenerator.getPlayedTones().forEach(t -> tones.add(t.type()));
		assertEquals(List.of(ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_S,
				ToneGenerator.TONE_DTMF_P), tones);
		// Waits for the last key's INFO, then checks two earlier keys without waiting.
		waitFor("DTMF sent", () -> softswitchGot("INFO", "Signal=#\r\n"));
		assertTrue(softswitchGot("INFO", "Signal=*\r\n") && softswitchGot("INFO", "Signal=5\r\n"));
	}

	@Test
	public void linkQualityBands() {
		CallFrameGUIActivity screen = outgoingScreen();
		// Puts the screen in the connected state before the quality readings are fed in.
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("callstate", "connected"));
		shadowOf(Looper.getMainLooper()).idle();
		// Each row is received count, missing count and expected label. 0 received reads as a
		// network error; with 5 received, 100 missing is Good, 200 Medium and 205 Poor.
		String[][] readings = { { "0", "7", "Network error" }, { "5", "100", "Good" }, { "5", "200", "Medium" },
				{ "5", "205", "Poor" } };
		for (String[] reading : readings) {
			CallMediaMonitor.receivedCount = Integer.parseInt(reading[0]);
			CallMediaMonitor.missingCount = Integer.parseInt(reading[1]);
			// Ten seconds of looper time let the screen read the counts set just above.
			seconds(10);
			assertEquals(reading[2], text(screen, R.id.link_quality));
		}
		// After the last reading the monitor reports a missing count of 0, and the quality bar is
		// shown.
		assertEquals(0, CallMediaMonitor.getMissingCount());
		assertEquals(View.VISIBLE, screen.qualityBar.getVisibility());
	}

	@Test
	public void requestsWithNoFinalAnswerAreAnswered408() throws Exception {
		ITelMobileDialerGUI hub = startApp();
		// With the Softswitch stopped, nothing answers the MESSAGE or the REGISTER below.
		softswitch.stop();
		// The chat message is asked for by broadcast with number and text, and its row is stored
		// with deliverystatus 0.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
				.putExtra("outgoingmessage", new String[] { "2000", "hello" }));
		SIPProvider.getInstance().register();
		// At 31 seconds neither request has timed out: the row is still 0 and the status still
		// Registered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(1, rows("deliverystatus=0"));
		assertEquals("Registered", hub.statusView.getText().toString());
		// One more second, 32 in all, and both time out: the message row turns 404 and the status
		// reports not registered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, rows("deliverystatus=404"));
		assertEquals("Dialer is not registered", hub.statusView.getText().toString());

		// A later REGISTER's 200 ends the earlier one's wait: its 408 does not follow
		SIPProvider.getInstance().register();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Restarts the Softswitch on the port SIPProvider already uses, so the next REGISTER gets
		// its 200.
		softswitch.start(SIPProvider.getInstance().softswitchPort);
		SIPProvider.getInstance().register();
		waitFor("registered again", () -> SIPProvider.registered);
		// 32 more seconds carry the first REGISTER of this part past its own 32-second wait, since
		// it was sent 10 + 32 seconds earlier, yet the status stays Registered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
		assertEquals("Registered", hub.statusView.getText().toString());
	}

	/**
	 * Counts message rows matching a raw WHERE fragment, e.g. "deliverystatus=404"; the fragment
	 * goes into the SQL as written.
	 */
	private int rows(String where) {
		Cursor cursor = MessageDatabase.getInstance(app).getReadableDatabase()
				.rawQuery("SELECT COUNT(*) FROM messages WHERE " + where, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
}
