/*
 * Runs a single receiving thread that parses each UDP datagram with SIPProvider.parse and handles
 * it under the object's lock; the public methods push requests to users who have registered, since
 * the destination address comes from the users map. One ids counter feeds branch tags, Call-IDs
 * and new group ids, which is why invite can record the Call-ID its request has just used. start
 * must run before any send.
 */
package com.elvalio.itelmobiledialer.stubs;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the softswitch (the SIP server the dialer registers with), SIP text over UDP on
 * localhost: accepts any REGISTER, rings an INVITE and answers it a second later, answers 200 to
 * MESSAGE, INFO, PUBLISH and BYE, gives a new group its id, and sends its own MESSAGE (to a user or
 * in a group), INVITE or presence to a registered user, whose caller may then hang up. As the presence server, it sends each PUBLISH
 * on as a NOTIFY to the other registered users, and a user who registers gets the others' latest. As the
 * group server, it keeps each group's name and members and sends every group MESSAGE on, from its
 * sender, to the group's other registered members.
 * Run on its own: java ... Softswitch [port] (5060 by default).
 */
public class Softswitch {

	/** Every request and answer received, as sent. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private DatagramSocket socket;
	private final Map<String, SocketAddress> users = new ConcurrentHashMap<String, SocketAddress>();
	private final Map<String, Map<String, String>> invites = new ConcurrentHashMap<String, Map<String, String>>();
	// The latest PUBLISH body (state, then note) by user
	private final Map<String, String> presence = new ConcurrentHashMap<String, String>();
	// The Call-ID of the last INVITE sent to each user, and the calls the users answered
	private final Map<String, String> calls = new ConcurrentHashMap<String, String>();
	private final Set<String> answered = ConcurrentHashMap.newKeySet();
	private final Map<String, ScheduledFuture<?>> answers = new ConcurrentHashMap<String, ScheduledFuture<?>>();
	// Each group's name and members, by group id
	private final Map<String, String> groupNames = new ConcurrentHashMap<String, String>();
	private final Map<String, Set<String>> groups = new ConcurrentHashMap<String, Set<String>>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private int ids = 0;

	public static void main(String[] args) throws IOException {
		int port = new Softswitch().start(args.length > 0 ? Integer.parseInt(args[0]) : 5060);
		System.out.println("Softswitch on localhost:" + port);
	}

	/** Starts on the port (0: any free one) and returns the port. */
	public int start(int port) throws IOException {
		socket = new DatagramSocket(port, InetAddress.getByName("localhost"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[65535];
				while (!socket.isClosed()) {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					try {
						socket.receive(packet);
						handle(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), packet.getSocketAddress());
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "softswitch").start();
		return socket.getLocalPort();
	}

	public void stop() {
		timer.shutdownNow();
		socket.close();
	}

	public void sendMessage(String to, String from, String text) throws IOException {
		request("MESSAGE", to, from, "Content-Type: text/plain\r\n", text);
	}

	public void sendGroupMessage(String to, String from, String groupId, String text) throws IOException {
		request("MESSAGE", to, from, "Content-Type: text/plain\r\nX-Group-Id: " + groupId
				+ "\r\nX-Group-Operation: message\r\n", text);
	}

	/**
	 * The group server's part in a group MESSAGE from a user (create, add, remove, rename, leave or
	 * message; body the ';'-joined numbers, the new name or the text): the group changes, then the
	 * MESSAGE goes on to its other registered members, the removed ones included. Returns the group
	 * id, a new one for create.
	 */
	public synchronized String groupMessage(String from, String operation, String groupId, String name, String body)
			throws IOException {
		if (operation.equals("create")) {
			groupId = "group" + (++ids);
			groupNames.put(groupId, name == null ? "" : name);
			groups.put(groupId, new LinkedHashSet<String>(Collections.singleton(from)));
		}
		Set<String> members = groups.get(groupId);
		if (members == null) {
			return groupId;
		}
		Set<String> to = new LinkedHashSet<String>(members);
		List<String> numbers = Arrays.asList(body.split(";"));
		if (operation.equals("create") || operation.equals("add")) {
			members.addAll(numbers);
		} else if (operation.equals("remove")) {
			members.removeAll(numbers);
		} else if (operation.equals("leave")) {
			members.remove(from);
		} else if (operation.equals("rename")) {
			groupNames.put(groupId, body);
		}
		to.addAll(members);
		to.remove(from);
		for (String member : to) {
			if (users.containsKey(member)) {
				request("MESSAGE", member, from, "Content-Type: text/plain\r\nX-Group-Id: " + groupId + "\r\nX-Group-Operation: "
						+ operation + "\r\nX-Group-Name: " + groupNames.get(groupId) + "\r\n", body);
			}
		}
		return groupId;
	}

	/** Tells a registered user of another's presence: state available, busy, away or closed. */
	public void sendPresence(String to, String from, String state, String note) throws IOException {
		notifyPresence(to, from, state + "\r\n" + note);
	}

	private void notifyPresence(String to, String from, String body) throws IOException {
		request("NOTIFY", to, from, "Event: presence\r\nContent-Type: text/plain\r\n", body);
	}

	public void invite(String to, String from, boolean video) throws IOException {
		request("INVITE", to, from, "Content-Type: application/sdp\r\n", "v=0\r\no=" + from
				+ " 0 0 IN IP4 localhost\r\ns=-\r\nc=IN IP4 localhost\r\nt=0 0\r\nm=audio 49170 RTP/AVP 0\r\n"
				+ (video ? "m=video 49172 RTP/AVP 96\r\n" : ""));
		calls.put(to, ids + "@softswitch");
	}

	/** The caller of the last INVITE sent to the user hangs up: CANCEL while it rings, BYE once answered. */
	public void hangUp(String to, String from) throws IOException {
		String method = answered.contains(calls.get(to)) ? "BYE" : "CANCEL";
		send(method + " sip:" + to + "@localhost SIP/2.0\r\nVia: SIP/2.0/UDP localhost;branch=z9hG4bK" + (++ids)
				+ "\r\nFrom: <sip:" + from + "@localhost>;tag=softswitch\r\nTo: <sip:" + to + "@localhost>\r\nCall-ID: "
				+ calls.get(to) + "\r\nCSeq: " + (method.equals("BYE") ? 2 : 1) + " " + method + "\r\n", null, users.get(to));
	}

	private void request(String method, String to, String from, String headers, String body) throws IOException {
		send(method + " sip:" + to + "@localhost SIP/2.0\r\nVia: SIP/2.0/UDP localhost;branch=z9hG4bK" + (++ids)
				+ "\r\nFrom: <sip:" + from + "@localhost>;tag=softswitch\r\nTo: <sip:" + to + "@localhost>\r\nCall-ID: "
				+ ids + "@softswitch\r\nCSeq: 1 " + method + "\r\n" + headers, body, users.get(to));
	}

	private synchronized void handle(String text, SocketAddress from) throws IOException {
		received.add(text);
		final Map<String, String> m = SIPProvider.parse(text);
		String first = m.get("");
		if (first.startsWith("SIP/2.0")) {
			if (first.startsWith("SIP/2.0 200") && m.get("cseq").endsWith("INVITE")) {
				answered.add(m.get("call-id"));
				send("ACK sip:" + SIPProvider.user(m.get("to")) + "@localhost SIP/2.0\r\nVia: SIP/2.0/UDP localhost;branch=z9hG4bK"
						+ (++ids) + "\r\nFrom: " + m.get("from") + "\r\nTo: " + m.get("to") + "\r\nCall-ID: "
						+ m.get("call-id") + "\r\nCSeq: 1 ACK\r\n", null, from);
			}
			return;
		}
		String method = first.split(" ")[0];
		final String id = m.get("call-id");
		String user = SIPProvider.user(m.get("from"));
		if (method.equals("REGISTER")) {
			users.put(user, from);
			// Any REGISTER is accepted without authentication and always gets Expires 3600,
			// whatever the request asked for, and no binding here ever expires.
			reply(m, "200 OK", "Expires: 3600\r\n", null, from);
			for (Map.Entry<String, String> other : presence.entrySet()) {
				if (!other.getKey().equals(user)) {
					notifyPresence(user, other.getKey(), other.getValue());
				}
			}
		} else if (method.equals("PUBLISH")) {
			presence.put(user, m.get("body"));
			reply(m, "200 OK", "", null, from);
			for (String other : users.keySet()) {
				if (!other.equals(user)) {
					notifyPresence(other, user, m.get("body"));
				}
			}
		} else if (method.equals("INVITE")) {
			final SocketAddress caller = from;
			invites.put(id, m);
			reply(m, "180 Ringing", "", null, from);
			// The INVITE is never forwarded to the called user, as a SIP proxy would forward it;
			// instead, after one second this switch answers 200 itself and sends back the caller's
			// own SDP offer as the answer. A CANCEL can stop this only while the scheduled task is
			// still pending.
			answers.put(id, timer.schedule(new Runnable() {
				@Override
				public void run() {
					try {
						reply(m, "200 OK", "Content-Type: application/sdp\r\n", m.get("body"), caller);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}, 1, TimeUnit.SECONDS));
		} else if (method.equals("CANCEL")) {
			reply(m, "200 OK", "", null, from);
			if (answers.containsKey(id) && answers.remove(id).cancel(false)) {
				reply(invites.get(id), "487 Request Terminated", "", null, from);
			}
		} else if (method.equals("MESSAGE") && m.containsKey("x-group-operation")) {
			String group = groupMessage(user, m.get("x-group-operation"), m.get("x-group-id"), m.get("x-group-name"), m.get("body"));
			reply(m, "200 OK", m.get("x-group-operation").equals("create") ? "X-Group-Id: " + group + "\r\n" : "", null, from);
		} else if (!method.equals("ACK")) {
			reply(m, "200 OK", "", null, from);
		}
	}

	private void reply(Map<String, String> request, String status, String headers, String body, SocketAddress to)
			throws IOException {
		send("SIP/2.0 " + status + "\r\nVia: " + request.get("via") + "\r\nFrom: " + request.get("from") + "\r\nTo: "
				+ request.get("to") + ";tag=softswitch\r\nCall-ID: " + request.get("call-id") + "\r\nCSeq: "
				+ request.get("cseq") + "\r\n" + headers, body, to);
	}

	private void send(String text, String body, SocketAddress to) throws IOException {
		byte[] data = (text + "Content-Length: " + (body == null ? 0 : body.getBytes("UTF-8").length) + "\r\n\r\n"
				+ (body == null ? "" : body)).getBytes("UTF-8");
		socket.send(new DatagramPacket(data, data.length, to));
	}
}
