/*
 * Sends requests over the shared socket and turns the answers into database writes or broadcasts.
 * Both send methods go through request, which writes one UTF-8 line and reads one line back, and
 * closes the socket on any I/O error. The status variant is given its socket and context directly.
 * The broadcasting variant uses the manager and context that MobileMoneyManager.getInstance last
 * set, so a screen must have called getInstance first.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Speaks the money server's line protocol: one request line, one answer line, either "OK" and its
 * data or "ERR" and the server's message. Lists in the data are ';'-separated items of ','-separated
 * fields.
 */
final class RequestSender {
	/**
	 * Asks for the status of the given transfers, writes each to the database, then closes the
	 * progress dialog.
	 */
	static void send(Socket connection, String[] ids, Context context) {
		// For example, ids {"41", "42"} send "STATUS 41 42".
		String answer = request(connection, "STATUS " + TextUtils.join(" ", ids));
		if (answer != null && answer.startsWith("OK")) {
			// The answer "OK 41,2;42,3" yields the items "41,2" and "42,3", so transfer 41 gets
			// status 2 and 42 gets 3; empty items, such as one after a trailing ';', are skipped.
			for (String item : answer.substring(2).trim().split(";")) {
				if (item.length() > 0)
					MessageDatabase.getInstance(context).setMoneyTransferStatus(item.split(",")[0], Integer.parseInt(item.split(",")[1]));
			}
		}
		// Dismissed whatever the outcome, a failed connection included.
		MobileMoneyManager.progressDialog.dismiss();
	}

	/**
	 * Connects first if needed, sends the request and broadcasts action with the data as "answer"
	 * or the refusal as "message"; with neither when the server could not be reached, and then it
	 * returns false.
	 */
	static boolean send(String request, String action) {
		MobileMoneyManager manager = MoneyTransferActivity.mobileMoneyManager;
		// Reconnects on demand, so a socket closed after an earlier failure is reopened here.
		if (!manager.isConnected())
			manager.connect();
		String answer = manager.isConnected() ? request(manager.getConnection(), request) : null;
		Intent intent = new Intent(action);
		if (answer != null && answer.startsWith("OK"))
			intent.putExtra("answer", answer.substring(2).trim());
		else if (answer != null)
			intent.putExtra("message", answer.substring(3).trim());
		MobileMoneyManager.requestContext.sendBroadcast(intent);
		// True for any answer line, OK or refusal; false only when no line came back.
		return answer != null;
	}

	/**
	 * Returns the answer line, or null when the connection failed; it is then closed so the next
	 * request connects again.
	 */
	private static String request(Socket connection, String line) {
		try {
			// Locking on the socket keeps one request's write and its answer read together when
			// several worker threads share the connection.
			synchronized (connection) {
				connection.getOutputStream().write((line + "\n").getBytes("UTF-8"));
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				// Reads byte by byte up to the newline, which is not kept; if the stream ends
				// before the newline, the request counts as failed.
				for (int b = in.read(); b != '\n'; b = in.read()) {
					if (b < 0)
						throw new IOException("closed by the server");
					answer.write(b);
				}
				// Decoding happens once, at the end, so a multi-byte character is never split.
				return answer.toString("UTF-8");
			}
		} catch (IOException e) {
			try {
				// Closing makes isConnected false, so the next send reconnects.
				connection.close();
			} catch (IOException ignored) {
			}
			return null;
		}
	}
}
