/*
 * Sits between the screens and SIPProvider. Screens send local broadcasts whose single extra names
 * a command, handleCommand turns each one into SIP requests and database writes, and SIPProvider
 * calls back through the Listener methods. Those callbacks store messages, groups, presence and
 * finished calls in MessageDatabase, and broadcast so that open screens refresh. Requests awaiting
 * an answer are kept by id in two maps, and the current call lives in the call fields from
 * startCall until its ended state is logged.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.ims.IMSStatusFragment;
import com.elvalio.itelmobiledialer.ims.ProfilePictureHelper;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The dialer hub, the Dialer tab: registers with the softswitch, shows the status, and carries out
 * the commands the screens send by the dialer intent (one extra whose key names the command).
 */
public class ITelMobileDialerGUI extends Activity implements SIPProvider.Listener, View.OnClickListener {

	/** The registration status; the chat screen reads it too. */
	public static String statusText = "";

	TextView statusView;
	private AudioManager audioManager;

	// The call in progress: type 0 outgoing, 1 incoming; connectedAt 0 while unanswered
	private String callNumber;
	private int callType;
	private boolean callVideo;
	private long callDate;
	private long connectedAt;

	// Sent messages by row ({number, group id}), and groups waiting for their id ({members, name})
	private final Map<Long, String[]> sentMessages = new HashMap<Long, String[]>();
	private final Map<Long, String[]> newGroups = new HashMap<Long, String[]>();
	/**
	 * Decremented before each use, so group requests get ids -1, -2 and so on. These never equal a
	 * message row id, which AUTOINCREMENT keeps positive, and both kinds share onMessageAnswer.
	 */
	private long groupRequests = 0;

	private BroadcastReceiver dialerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleCommand(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialer_hub);
		statusView = (TextView) findViewById(R.id.registration_status);
		findViewById(R.id.chat_button).setOnClickListener(this);
		findViewById(R.id.money_transfer_button).setOnClickListener(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		// The listener is set before register so the registration result reaches this activity;
		// the status reads registering until onRegistration replaces it.
		SIPProvider.getInstance().listener = this;
		IMSStatusFragment.presenceStatus = getSharedPreferences("MobileDialer", 0).getString("presence_status", "");
		setStatus(getString(R.string.registering));
		SIPProvider.getInstance().register();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
		// Cleared only when it is still this activity, so a newer instance that took over keeps
		// its callbacks.
		if (SIPProvider.getInstance().listener == this) {
			SIPProvider.getInstance().listener = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_button) {
			startActivity(new Intent(this, IMSFragmentActivity.class));
		} else {
			startActivity(new Intent(this, MoneyTransferActivity.class));
		}
	}

	private void setStatus(String status) {
		statusText = status;
		statusView.setText(status);
		// changestatus lets the chat screens, which read statusText, show the new value.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	final void handleCommand(Intent intent) {
		// Only the first key is read, so a command intent must carry exactly one extra, because
		// the order of a Bundle's keys is not guaranteed. The value is a String or a String[]
		// pair, and the other variable stays null.
		String key = intent.getExtras().keySet().iterator().next();
		Object value = intent.getExtras().get(key);
		String text = value instanceof String ? (String) value : null;
		String[] pair = value instanceof String[] ? (String[]) value : null;
		SIPProvider sip = SIPProvider.getInstance();
		MessageDatabase db = MessageDatabase.getInstance(this);
		if (key.equals("startcall")) {
			sip.call(text);
			// The SIP call goes out first, then the call screen opens as outgoing: type 0, no
			// video.
			startCall(text, 0, false, "outgoing");
		} else if (key.equals("startsms")) {
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + text)));
		} else if (key.equals("startims")) {
			startActivity(new Intent(this, SendMessageActivity.class).putExtra("number", text));
		} else if (key.equals("outgoingmessage")) {
			// Pairs are {number or group id, text}. For a file the text is a local path, marked
			// with "[file]:" so that sendMessage uploads it.
			sendMessage(pair[0], null, pair[1]);
		} else if (key.equals("outgoinggroupmessage")) {
			sendMessage(pair[0], pair[0], pair[1]);
		} else if (key.equals("outgoingfile")) {
			sendMessage(pair[0], null, "[file]:" + pair[1]);
		} else if (key.equals("creategroup")) {
			// pair is {';'-joined members, name}. It waits in newGroups under the new negative id
			// until the create answer brings the group id.
			newGroups.put(--groupRequests, pair);
			sip.groupOperation("create", null, pair[0], pair[1], groupRequests);
		} else if (key.equals("changegroupname")) {
			sip.groupOperation("rename", pair[0], pair[1], null, 0);
			db.updateGroup(pair[0], "groupname", pair[1]);
		} else if (key.equals("addgroupmember") || key.equals("removegroupmember")) {
			List<String> members = new ArrayList<String>(Arrays.asList(db.getGroupMembers(pair[0])));
			// Each number is removed before it is added back, so adding a present member doesn't
			// duplicate it and removing an absent one changes nothing: members a;b with add "b;c"
			// gives a;b;c. The server request and the local row change together, without waiting
			// for an answer.
			for (String number : pair[1].split(";")) {
				members.remove(number);
				if (key.equals("addgroupmember")) {
					members.add(number);
				}
			}
			sip.groupOperation(key.equals("addgroupmember") ? "add" : "remove", pair[0], pair[1], null, 0);
			db.updateGroup(pair[0], "members", TextUtils.join(";", members));
		} else if (key.equals("leavegroup")) {
			sip.groupOperation("leave", text, "", null, 0);
			db.updateGroup(text, "activestate", "0");
		} else if (key.equals("changestatus")) {
			SharedPreferences preferences = getSharedPreferences("MobileDialer", 0);
			sip.publish(preferences.getString("presence_status", ""), preferences.getString("presence_note", ""));
		} else if (key.equals("send_dtmf")) {
			sip.sendDtmf(text);
		} else if (key.equals("from_call")) {
			callAction(text);
		}
	}

	/**
	 * accept and reject answer or end the call; start_ or stop_ with a suffix switches one audio
	 * setting. in_volume_N sets the call stream to N fifths of its maximum, multiplying before
	 * dividing so integer division keeps precision: with a maximum of 7, level 3 gives 7 * 3 / 5 =
	 * 4, and level 5 gives the maximum. N starts at index 10, the length of "in_volume_".
	 */
	private void callAction(String action) {
		// on is true only for a start_ prefix, so each start_ and stop_ pair turns one audio flag
		// on and off.
		boolean on = action.startsWith("start_");
		if (action.equals("accept")) {
			if (SIPProvider.getInstance().answer()) {
				onCallState("connected");
			}
		} else if (action.equals("reject")) {
			SIPProvider.getInstance().hangUp();
			onCallState("ended");
		} else if (action.endsWith("_speaker")) {
			audioManager.setSpeakerphoneOn(on);
		} else if (action.endsWith("_mute")) {
			audioManager.setMicrophoneMute(on);
		} else if (action.endsWith("_bluetooth")) {
			if (on) {
				audioManager.startBluetoothSco();
			} else {
				audioManager.stopBluetoothSco();
			}
			audioManager.setBluetoothScoOn(on);
		} else if (action.endsWith("_sound")) {
			audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, !on);
		} else if (action.startsWith("in_volume_")) {
			// Levels 1 to 5 of the call stream
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
							* Integer.parseInt(action.substring(10)) / 5, 0);
		}
	}

	// Every call opens the voice call screen; a call that offers video opens the video one once connected
	private void startCall(String number, int type, boolean video, String fromDialer) {
		// connectedAt 0 marks the call unanswered until onCallState sees it connect; callDate is
		// wall-clock time for the log.
		callNumber = number;
		callType = type;
		callVideo = video;
		callDate = System.currentTimeMillis();
		connectedAt = 0;
		startActivity(new Intent(this, CallFrameGUIActivity.class).putExtra("from_dialer", fromDialer)
				.putExtra("number", number));
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter"));
	}

	private void sendMessage(String number, String groupId, String text) {
		// Stored at once as outgoing, pending (status 0) and read. The row id becomes the request
		// id, and sentMessages maps it back to the conversation when the answer comes.
		long row = MessageDatabase.getInstance(this).insertMessage(number, groupId, text, 0, 0, 0);
		sentMessages.put(row, new String[] { number, groupId });
		if (text.startsWith("[file]:")) {
			// The file goes to the media server under a name of its own; the MESSAGE then says where
			SIPProvider sip = SIPProvider.getInstance();
			// "[file]:" is 7 characters, so the rest is the local path. In the remote name,
			// characters other than letters, digits, _, . and - become '_': "my photo(1).jpg"
			// becomes "my_photo_1_.jpg".
			File file = new File(text.substring(7));
			transferFile(sip.profilePictureBaseUrl + "files/" + sip.username + "_" + System.currentTimeMillis() + "_"
					+ file.getName().replaceAll("[^\\w.-]", "_"), file, true, row, number, groupId);
		} else {
			SIPProvider.getInstance().sendMessage(number, groupId, text, row);
		}
		announceMessage(number, groupId);
	}

	/**
	 * Puts a file to the media server (upload) or gets one from there, on a thread of its own. Then
	 * an uploaded file's MESSAGE goes out, or the row gets its status: 200 done, 404 failed.
	 */
	private void transferFile(final String url, final File file, final boolean upload, final long row,
			final String number, final String groupId) {
		// Runs off the main thread, since Android refuses network I/O there; the follow-up then
		// returns through runOnUiThread to run like the other callbacks.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					if (upload) {
						connection.setRequestMethod("PUT");
						connection.setDoOutput(true);
						ProfilePictureHelper.copy(new FileInputStream(file), connection.getOutputStream());
					}
					// Only 200 counts as success; any other code, or an IOException, gives false.
					// A download writes the file only after a 200.
					ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
					if (ok && !upload) {
						ProfilePictureHelper.copy(connection.getInputStream(), new FileOutputStream(file));
					}
					connection.disconnect();
				} catch (IOException e) {
					ok = false;
				}
				final boolean done = ok;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (upload && done) {
							SIPProvider.getInstance().sendMessage(number, groupId, "[file]:" + url, row);
						} else if (upload) {
							// A failed upload goes through onMessageAnswer, which marks the row
							// 404 and drops it from sentMessages.
							onMessageAnswer(row, 404, null);
						} else {
							// A download has no MESSAGE to wait for, so its row leaves 1000 here,
							// for 200 or 404.
							MessageDatabase.getInstance(ITelMobileDialerGUI.this).setDeliveryStatus(row, done ? 200 : 404);
							announceMessage(number, groupId);
						}
					}
				});
			}
		}).start();
	}

	private void announceMessage(String number, String groupId) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("message", true);
		intent.putExtra("number", number);
		intent.putExtra("groupid", groupId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onRegistration(boolean ok) {
		setStatus(getString(ok ? R.string.registered : R.string.dialer_not_registered));
	}

	/** Tells the call screens; a finished call goes to the call log (unanswered incoming: missed). */
	@Override
	public void onCallState(String state) {
		if (callNumber == null) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		if (state.equals("connected")) {
			connectedAt = now;
			// A video call opens the video screen on connect, on top of the voice call screen that
			// startCall opened.
			if (callVideo) {
				startActivity(new Intent(this, VideoCallFrameActivity.class).putExtra("from_dialer", "incoming")
						.putExtra("number", callNumber));
			}
		} else if (state.equals("ended")) {
			// The duration is in whole seconds from connection: connected at 10,000 ms and ended
			// at 75,500 ms gives 65. An incoming call that never connected is logged as missed
			// (2); an unanswered outgoing call keeps type 0 with duration 0.
			MessageDatabase.getInstance(this).insertCallLog(callNumber, connectedAt == 0 ? 0 : (now - connectedAt) / 1000,
					callType == 1 && connectedAt == 0 ? 2 : callType, callDate);
			// Cleared so that a repeated ended state isn't logged twice.
			callNumber = null;
		}
		Intent intent = new Intent("com.elvalio.dialer.broadcastfromdialer");
		intent.putExtra("callstate", state);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onIncomingCall(String number, boolean video) {
		startCall(number, 1, video, "incoming");
	}

	@Override
	public void onIncomingMessage(String number, String groupId, String operation, String name, String text) {
		number = MessageDatabase.getInstance(this).normalizeNumber(number);
		if (groupId != null && operation != null && !operation.equals("message")) {
			changeGroup(number, groupId, operation, name, text);
		}
		// A file is stored as arriving (1000) at the local path it is saved to, then downloaded
		File file = text.startsWith("[file]:") ? new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				text.substring(text.lastIndexOf('/') + 1)) : null;
		long row = MessageDatabase.getInstance(this).insertMessage(number, groupId, file == null ? text
				: "[file]:" + file.getAbsolutePath(), groupId == null ? 1 : 2, file == null ? 200 : 1000, 1);
		if (file != null) {
			transferFile(text.substring(7), file, false, row, number, groupId);
		}
		announceMessage(number, groupId);
	}

	/**
	 * Keeps the row of a group another member changed: create makes it (not admin, active), add and
	 * remove change the members (this user removed: inactive), rename the name, leave takes the
	 * sender out. Members are normalized and ';'-joined, this user left out.
	 */
	private void changeGroup(String number, String groupId, String operation, String name, String text) {
		MessageDatabase db = MessageDatabase.getInstance(this);
		String me = db.normalizeNumber(SIPProvider.getInstance().username);
		List<String> members = new ArrayList<String>(Arrays.asList(db.getGroupMembers(groupId)));
		List<String> numbers = new ArrayList<String>();
		for (String member : text.split(";")) {
			numbers.add(db.normalizeNumber(member));
		}
		if (operation.equals("create")) {
			// insertGroup always sets admin to 1, so a group made by another member is set back to
			// 0. Its members are the creator plus the listed numbers.
			db.insertGroup(groupId, name, "");
			db.updateGroup(groupId, "admin", "0");
			members.add(number);
			members.addAll(numbers);
		} else if (operation.equals("add") || operation.equals("remove")) {
			// removeAll then addAll lets add replace existing copies instead of duplicating them.
			// If this user is in the list, add makes the group active again and remove makes it
			// inactive.
			members.removeAll(numbers);
			if (operation.equals("add")) {
				members.addAll(numbers);
			}
			if (numbers.contains(me)) {
				db.updateGroup(groupId, "activestate", operation.equals("add") ? "1" : "0");
			}
		} else if (operation.equals("rename")) {
			db.updateGroup(groupId, "groupname", text);
		} else if (operation.equals("leave")) {
			members.remove(number);
		}
		members.remove(me);
		// The LinkedHashSet drops duplicates and keeps first-seen order: members [a, b, a, c] are
		// stored as "a;b;c".
		db.updateGroup(groupId, "members", TextUtils.join(";", new LinkedHashSet<String>(members)));
	}

	@Override
	public void onMessageAnswer(long rowId, int code, String groupId) {
		// Group requests are checked first, and a failed create is simply dropped. Negative ids
		// never match a message row, so the two maps can't both claim one answer.
		String[] group = newGroups.remove(rowId);
		if (group != null && code == 200) {
			MessageDatabase.getInstance(this).insertGroup(groupId, group[1], group[0]);
			Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
			intent.putExtra("groupcreated", groupId);
			intent.putExtra("groupname", group[1]);
			intent.putExtra("selectednumbers", group[0].split(";"));
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} else if (sentMessages.containsKey(rowId)) {
			String[] conversation = sentMessages.remove(rowId);
			// Any code below 300 counts as delivered: 202 gives 200 and 480 gives 404. An answer
			// for a row that is no longer awaited changes nothing.
			MessageDatabase.getInstance(this).setDeliveryStatus(rowId, code < 300 ? 200 : 404);
			announceMessage(conversation[0], conversation[1]);
		}
	}

	/** Keeps one presence row per number: 1 available, 2 busy, 3 away, 4 closed (offline). */
	@Override
	public void onPresence(String number, String state, String note) {
		MessageDatabase db = MessageDatabase.getInstance(this);
		number = db.normalizeNumber(number);
		// indexOf returns -1 for an unknown state, which is then stored as 0.
		db.updatePresence(number, ContactLookup.getContactName(this, number),
				Arrays.asList("available", "busy", "away", "closed").indexOf(state) + 1, note);
	}
}
