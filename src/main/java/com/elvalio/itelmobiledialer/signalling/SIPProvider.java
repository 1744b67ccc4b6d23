/*
 * Speaks SIP over one UDP socket to a single softswitch and tracks at most one call. init builds
 * the one instance; the public methods build requests through send, which also schedules a 408
 * answer in case nothing comes back. Datagrams leave in order on one sender thread, and the first
 * send opens the socket and starts the receive thread. Each message received is parsed and handed
 * to handle on the main thread. There it is matched by Call-ID and method, its pending 408 is
 * cancelled, the call fields are updated and the listener is told.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.elvalio.mobiledialer.global_city.albatross.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's SIP user agent: the smallest subset of SIP (RFC 3261 text over UDP) the dialer uses.
 * Requests go to the softswitch named in the settings; answers and requests from it reach the
 * listener on the main thread.
 */
public class SIPProvider {

	/** What the dialer hub hears from the softswitch. */
	public interface Listener {
		/**
		 * True only for a 200 to the latest REGISTER; any other final answer, including the
		 * scheduled 408, gives false.
		 */
		void onRegistration(boolean ok);

		// ringing, connected or ended
		void onCallState(String state);

		/**
		 * video is true when the INVITE's body contains "m=video".
		 */
		void onIncomingCall(String number, boolean video);

		// operation (create, add, remove, rename, leave or message) and name come with a group's MESSAGE
		void onIncomingMessage(String number, String groupId, String operation, String name, String text);

		// code is the final answer to the MESSAGE sent for this row; groupId comes with a create
		void onMessageAnswer(long rowId, int code, String groupId);

		// state available, busy, away or closed, as the app publishes its own
		void onPresence(String number, String state, String note);
	}

	/**
	 * Static, and set only from the answer to the latest REGISTER.
	 */
	public static boolean registered = false;

	/**
	 * Null until init has run, so getInstance and getSettings return null before then.
	 */
	private static SIPProvider instance;

	// Settings
	public boolean IM;
	public boolean FILE_TRANSFER;
	public boolean VOIP;
	public boolean CALLTHROUGH;
	public String profilePictureBaseUrl;
	/**
	 * Used both as the domain in every URI and as the datagram destination, which is resolved on
	 * each send.
	 */
	public String softswitchHost;
	public int softswitchPort;
	public String username;

	/**
	 * While it is null, handle returns at once: incoming requests get no reply and pending 408s do
	 * nothing.
	 */
	public Listener listener;

	/** How long a request waits for its final answer (64 x T1, ms) before it is answered 408. */
	public long transactionTimeout = 64 * 500;

	/**
	 * Opened on the sender thread at the first send, then read by the receive thread.
	 */
	private DatagramSocket socket;
	/**
	 * One thread, so datagrams go out in call order and the socket is created only once.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	/**
	 * Main-thread handler: received messages and the scheduled 408s both run here, one at a time.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One counter for all requests; CANCEL and ACK use 1 instead of taking a number.
	 */
	private int cseq = 1;
	/**
	 * Starts at the current time in ms and is advanced for every Call-ID and every Via branch, so
	 * they differ within the process.
	 */
	private long tags = System.currentTimeMillis();
	/**
	 * Call-ID of each sent MESSAGE mapped to its rowId; an entry is removed at its first final
	 * answer, including the scheduled 408.
	 */
	private final Map<String, Long> pendingMessages = new HashMap<String, Long>();
	// The 408 answers waiting to be given, by Call-ID and method
	private final Map<String, Runnable> timeouts = new HashMap<String, Runnable>();
	// The latest REGISTER's Call-ID: only its answer sets the status
	private String registerId;

	// The one call: its Call-ID, number, INVITE (incoming) and whether it is answered
	private String callId;
	private String callNumber;
	private Map<String, String> incomingInvite;
	private boolean callConnected;

	/** Reads the settings; the account also becomes the profile picture login. */
	public static void init(Context context) {
		Resources res = context.getResources();
		SIPProvider sip = new SIPProvider();
		sip.VOIP = res.getBoolean(R.bool.voip);
		sip.CALLTHROUGH = res.getBoolean(R.bool.callthrough);
		sip.IM = res.getBoolean(R.bool.im);
		sip.FILE_TRANSFER = res.getBoolean(R.bool.file_transfer);
		sip.profilePictureBaseUrl = res.getString(R.string.profile_picture_base_url);
		sip.softswitchHost = res.getString(R.string.softswitch_host);
		sip.softswitchPort = res.getInteger(R.integer.softswitch_port);
		// Mode 0 is private to the app.
		SharedPreferences preferences = context.getSharedPreferences("MobileDialer", 0);
		// Only on the first run are username and password seeded from resources; after that the
		// stored values are kept.
		if (!preferences.contains("username")) {
			preferences.edit().putString("username", res.getString(R.string.sip_username))
					.putString("password", res.getString(R.string.sip_password)).commit();
		}
		sip.username = preferences.getString("username", "");
		// A later init replaces the instance; anything holding the old one keeps the old settings.
		instance = sip;
	}

	public static SIPProvider getInstance() {
		return instance;
	}

	// The settings the screens read are fields of the one provider.
	public static SIPProvider getSettings() {
		return instance;
	}

	public void register() {
		// A newer REGISTER ends the wait of the one before
		if (registerId != null && timeouts.containsKey(registerId + "REGISTER")) {
			// The old Runnable is removed from the map and taken off the handler, so that wait
			// never fires.
			handler.removeCallbacks(timeouts.remove(registerId + "REGISTER"));
		}
		// Each REGISTER has a new Call-ID, so handle ignores any late answer to an older one.
		registerId = newCallId();
		// With a null target the request URI is "sip:" plus the host and To is the user's own
		// address.
		send("REGISTER", null, registerId, "Expires: 3600\r\n", null);
	}

	/**
	 * The answer comes back through handle's INVITE branch: 1xx means ringing, 2xx connected, 3xx
	 * and above ended.
	 */
	public void call(String number) {
		callNumber = number;
		callId = newCallId();
		callConnected = false;
		incomingInvite = null;
		send("INVITE", number, callId, "Content-Type: application/sdp\r\n", sdp());
	}

	/** Answers a ringing incoming call; false when there is none. */
	public boolean answer() {
		// A call exists, was received and is not yet answered: only then is the saved INVITE
		// answered.
		if (callId == null || incomingInvite == null || callConnected) {
			return false;
		}
		callConnected = true;
		// The 200 copies the INVITE's Via, From, To, Call-ID and CSeq, so it matches that INVITE.
		reply(incomingInvite, "200 OK", "Content-Type: application/sdp\r\n", sdp());
		return true;
	}

	/** Ends the call in whatever state it is: CANCEL, BYE, or a busy answer to a ringing one. */
	public void hangUp() {
		if (callId == null) {
			return;
		}
		// Answered call gets BYE, ringing incoming call gets 486, and an unanswered outgoing call
		// gets CANCEL.
		if (callConnected) {
			send("BYE", callNumber, callId, "", null);
		} else if (incomingInvite != null) {
			reply(incomingInvite, "486 Busy Here", "", null);
		} else {
			send("CANCEL", callNumber, callId, "", null);
		}
		// Cleared at once, so a 200 that arrives later for a cancelled INVITE reaches handle's
		// second INVITE branch, which sends ACK then BYE.
		callId = null;
	}

	public void sendDtmf(String digit) {
		if (callId != null) {
			// Sent as INFO within the call's Call-ID; the body names the digit, with a fixed
			// duration of 160.
			send("INFO", callNumber, callId, "Content-Type: application/dtmf-relay\r\n",
					"Signal=" + digit + "\r\nDuration=160\r\n");
		}
	}

	/** A text (or "[file]:" path) to a number, or to a group when groupId is set. */
	public void sendMessage(String number, String groupId, String text, long rowId) {
		// Each message has its own Call-ID, keyed to rowId so the final answer can be reported
		// against that row.
		String id = newCallId();
		pendingMessages.put(id, rowId);
		// With a group id the request goes to the group id as user and carries X-Group-Id and
		// operation "message".
		send("MESSAGE", groupId == null ? number : groupId, id, "Content-Type: text/plain\r\n"
				+ (groupId == null ? "" : "X-Group-Id: " + groupId + "\r\nX-Group-Operation: message\r\n"), text);
	}

	/** create (groupId null, value the ';'-joined members), rename, add, remove, leave. */
	public void groupOperation(String operation, String groupId, String value, String name, long rowId) {
		String id = newCallId();
		pendingMessages.put(id, rowId);
		// For example, create with value "111;222" and name "Team" sends MESSAGE to sip:group@host
		// with X-Group-Operation: create, X-Group-Name: Team and body "111;222"; the answer's
		// X-Group-Id reaches onMessageAnswer.
		send("MESSAGE", groupId == null ? "group" : groupId, id, "Content-Type: text/plain\r\nX-Group-Operation: "
				+ operation + "\r\n" + (groupId == null ? "" : "X-Group-Id: " + groupId + "\r\n")
				+ (name == null ? "" : "X-Group-Name: " + name + "\r\n"), value);
	}

	public void publish(String status, String note) {
		// Sent to the user's own address. The body is the state, CRLF, then the note, which is the
		// layout handle splits for a presence NOTIFY.
		send("PUBLISH", username, newCallId(), "Event: presence\r\nContent-Type: text/plain\r\n",
				status + "\r\n" + note);
	}

	private String newCallId() {
		// For example tags 1000 and username "alice" give "1000@alice" and leave tags at 1001.
		return (tags++) + "@" + username;
	}

	private String sdp() {
		// A fixed offer: one audio stream on port 49170 with RTP payload type 0, at localhost. It
		// is used for both INVITE and the 200 answer.
		return "v=0\r\no=" + username + " 0 0 IN IP4 localhost\r\ns=-\r\nc=IN IP4 localhost\r\nt=0 0\r\nm=audio 49170 RTP/AVP 0\r\n";
	}

	private void send(String method, String to, String id, String headers, String body) {
		// For example "123" with host "sw" gives "sip:123@sw"; a null target gives "sip:sw".
		String uri = "sip:" + (to == null ? "" : to + "@") + softswitchHost;
		// The branch takes the next tags value as well, so a single request advances tags even
		// when its Call-ID came from newCallId.
		String text = method + " " + uri + " SIP/2.0\r\nVia: SIP/2.0/UDP localhost;branch=z9hG4bK" + (tags++)
				+ "\r\nFrom: <sip:" + username + "@" + softswitchHost + ">;tag=" + username
				+ "\r\nTo: <" + (to == null ? "sip:" + username + "@" + softswitchHost : uri) + ">\r\nCall-ID: " + id
				+ "\r\nCSeq: " + (method.equals("CANCEL") || method.equals("ACK") ? 1 : cseq++) + " " + method
				+ "\r\nContact: <sip:" + username + "@localhost>\r\nMax-Forwards: 70\r\n" + headers;
		sendText(text, body);
		// ACK is never answered, so no 408 is scheduled for it.
		if (!method.equals("ACK")) {
			final Map<String, String> timeout = new HashMap<String, String>();
			timeout.put("", "SIP/2.0 408 Request Timeout");
			timeout.put("call-id", id);
			timeout.put("cseq", "0 " + method);
			Runnable answer = new Runnable() {
				@Override
				public void run() {
					handle(timeout);
				}
			};
			// Keyed by Call-ID plus method, for example "1000@aliceINVITE", which is the key
			// handle builds from the answer.
			timeouts.put(id + method, answer);
			handler.postDelayed(answer, transactionTimeout);
		}
	}

	// Answers a request with its Via, From, To, Call-ID and CSeq
	private void reply(Map<String, String> request, String status, String headers, String body) {
		// The request's header values are copied back exactly as parsed; only the status and the
		// given headers are new.
		sendText("SIP/2.0 " + status + "\r\nVia: " + request.get("via") + "\r\nFrom: " + request.get("from")
				+ "\r\nTo: " + request.get("to") + "\r\nCall-ID: " + request.get("call-id") + "\r\nCSeq: "
				+ request.get("cseq") + "\r\n" + headers, body);
	}

	private void sendText(String text, String body) {
		// Content-Length counts the body's bytes; a null body gives 0 and nothing after the blank
		// line.
		final String message = text + "Content-Length: " + (body == null ? 0 : body.getBytes().length) + "\r\n\r\n"
				+ (body == null ? "" : body);
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The receive thread starts with the socket, so nothing is received until
					// something has been sent.
					if (socket == null) {
						socket = new DatagramSocket();
						new Thread(new Runnable() {
							@Override
							public void run() {
								receive();
							}
						}, "sip").start();
					}
					byte[] data = message.getBytes("UTF-8");
					socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(softswitchHost),
							softswitchPort));
				} catch (Exception e) {
					// A failed send is only printed; the scheduled 408 then ends the request's
					// wait.
					e.printStackTrace();
				}
			}
		});
	}

	private void receive() {
		// 65535 bytes covers any UDP datagram. The buffer is reused, but each packet is copied
		// into a String before the next receive.
		byte[] buffer = new byte[65535];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (Exception e) {
				// Any receive error, such as a closed socket, ends the thread.
				return;
			}
			// Decoded with the platform's default charset.
			final Map<String, String> message = parse(new String(packet.getData(), 0, packet.getLength()));
			handler.post(new Runnable() {
				@Override
				public void run() {
					handle(message);
				}
			});
		}
	}

	/** Headers by lower-case name; "" holds the first line and "body" the body. */
	public static Map<String, String> parse(String text) {
		Map<String, String> message = new HashMap<String, String>();
		// Everything after the first blank line is the body; without a blank line the body is ""
		// and all the text is headers.
		int end = text.indexOf("\r\n\r\n");
		message.put("body", end < 0 ? "" : text.substring(end + 4));
		String[] lines = (end < 0 ? text : text.substring(0, end)).split("\r\n");
		message.put("", lines[0]);
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			// A line with no colon, or one starting with it, is skipped. Names are lower-cased and
			// values trimmed, and a repeated header keeps its last value; for example "CSeq: 2
			// INVITE" stores "cseq" → "2 INVITE".
			if (colon > 0) {
				message.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
			}
		}
		return message;
	}

	/** The user part of a From or To header. */
	public static String user(String header) {
		// For example "<sip:123@host>;tag=x" gives "123"; the header must contain "sip:" and an
		// '@' after it.
		return header.substring(header.indexOf("sip:") + 4, header.indexOf('@'));
	}

	private void handle(Map<String, String> message) {
		if (listener == null) {
			return;
		}
		String first = message.get("");
		String id = message.get("call-id");
		// An answer takes its method from its CSeq (for example "2 INVITE" gives INVITE), a
		// request from its first word.
		String method = first.startsWith("SIP/2.0") ? message.get("cseq").split(" ")[1] : first.split(" ")[0];
		if (first.startsWith("SIP/2.0")) {
			// For example "SIP/2.0 180 Ringing" gives 180.
			int code = Integer.parseInt(first.split(" ")[1]);
			// A final answer ends the wait; for an INVITE any answer does, as it may ring for long
			if ((code >= 200 || method.equals("INVITE")) && timeouts.containsKey(id + method)) {
				handler.removeCallbacks(timeouts.remove(id + method));
			}
			// Answers below 180, such as 100 Trying, are dropped after this point, but for an
			// INVITE they have already cancelled the 408.
			if (code < 180) {
				return;
			}
			// Answers to older REGISTERs fail the Call-ID check and change nothing.
			if (method.equals("REGISTER") && id.equals(registerId)) {
				registered = code == 200;
				listener.onRegistration(registered);
			} else if (method.equals("MESSAGE") && pendingMessages.containsKey(id) && code >= 200) {
				listener.onMessageAnswer(pendingMessages.remove(id), code, message.get("x-group-id"));
			} else if (method.equals("INVITE") && id.equals(callId)) {
				// 180 to 199 means ringing; a final answer is ACKed first, then 2xx connects and
				// anything else, including the scheduled 408, ends the call.
				if (code < 200) {
					listener.onCallState("ringing");
				} else {
					send("ACK", callNumber, callId, "", null);
					if (code < 300) {
						callConnected = true;
						listener.onCallState("connected");
					} else {
						callId = null;
						listener.onCallState("ended");
					}
				}
			} else if (method.equals("INVITE") && code == 200) {
				// An answer to a call already cancelled: end it
				send("ACK", user(message.get("to")), id, "", null);
				send("BYE", user(message.get("to")), id, "", null);
			}
		} else if (method.equals("INVITE")) {
			if (callId != null) {
				reply(message, "486 Busy Here", "", null);
				return;
			}
			// The INVITE is kept whole so that answer, hangUp and an incoming CANCEL can reply to
			// it.
			callId = id;
			callNumber = user(message.get("from"));
			callConnected = false;
			incomingInvite = message;
			reply(message, "180 Ringing", "", null);
			listener.onIncomingCall(callNumber, message.get("body").contains("m=video"));
		} else if (!method.equals("ACK")) {
			reply(message, "200 OK", "", null);
			if (method.equals("MESSAGE")) {
				listener.onIncomingMessage(user(message.get("from")), message.get("x-group-id"),
						message.get("x-group-operation"), message.get("x-group-name"), message.get("body"));
			} else if (method.equals("NOTIFY") && "presence".equals(message.get("event"))) {
				// The body is the one PUBLISH carries: the state, then the note
				String[] presence = message.get("body").split("\r\n", 2);
				// For example the body "busy\r\nIn a meeting" gives state "busy" and note "In a
				// meeting"; a body with no CRLF gives an empty note.
				listener.onPresence(user(message.get("from")), presence[0], presence.length > 1 ? presence[1] : "");
			} else if ((method.equals("BYE") || method.equals("CANCEL")) && id.equals(callId)) {
				if (method.equals("CANCEL")) {
					// The 200 above answered the CANCEL itself; the 487 here closes the INVITE it
					// cancels.
					reply(incomingInvite, "487 Request Terminated", "", null);
				}
				callId = null;
				listener.onCallState("ended");
			}
		}
	}
}
