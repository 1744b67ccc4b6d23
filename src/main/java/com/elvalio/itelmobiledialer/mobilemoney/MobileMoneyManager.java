/*
 * Holds one socket to the money server, plus static hooks that RequestSender uses: requestContext
 * for broadcasts and progressDialog for dismissal. getInstance closes the previous connection,
 * points those hooks at the new activity and returns a new manager that is not yet connected.
 * connect opens the socket on demand and leaves it null on failure. The connection methods are
 * synchronized on the manager, so connect and isConnected do not interleave.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.elvalio.mobiledialer.global_city.albatross.R;

import java.io.IOException;
import java.net.Socket;

/**
 * The connection to the money server named in the settings. Each money transfer screen gets a
 * fresh manager, and the previous screen's connection is closed.
 */
public final class MobileMoneyManager {
	/** The context the server's answers are broadcast from. */
	public static Context requestContext;
	/** Never null, so it can always be dismissed. */
	public static ProgressDialog progressDialog;
	/** The server's port: the settings' unless a run or test set another before the screen opened. */
	public static int port;
	/**
	 * The latest manager, kept only so that the next getInstance can close its socket.
	 */
	private static MobileMoneyManager instance;

	private final String host;
	private Socket connection;

	private MobileMoneyManager(Context context) {
		super();
		host = context.getString(R.string.money_server_host);
		// Port 0 means unset, so a port set once stays for every later screen.
		if (port == 0)
			port = context.getResources().getInteger(R.integer.money_server_port);
	}

	public static synchronized MobileMoneyManager getInstance(Activity activity) {
		if (instance != null && instance.isConnected()) {
			try {
				// A failure to close is ignored, since the new manager opens its own socket in any
				// case.
				instance.connection.close();
			} catch (IOException e) {
			}
		}
		requestContext = activity;
		// A new dialog bound to the new activity, so a dismiss never targets a finished screen's
		// dialog.
		progressDialog = new ProgressDialog(activity);
		instance = new MobileMoneyManager(activity);
		return instance;
	}

	public final synchronized boolean isConnected() {
		return connection != null && !connection.isClosed();
	}

	public final synchronized void connect() {
		if (isConnected())
			return;
		try {
			connection = new Socket(host, port);
		} catch (IOException e) {
			connection = null;
		}
	}

	public final synchronized Socket getConnection() {
		return connection;
	}
}
