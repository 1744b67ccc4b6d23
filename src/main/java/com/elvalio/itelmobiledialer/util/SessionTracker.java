/*
 * A lazily created singleton whose only behaviour is to forward a resume to DialerSession, which
 * sets the in-app flag and may ask for SIP registration.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;

/**
 * Activities that keep no session of their own report resuming here; it is DialerSession's.
 */
public final class SessionTracker {

	private static SessionTracker instance;

	private SessionTracker() {
	}

	public static synchronized SessionTracker getInstance(Context context) {
		if (instance == null) {
			instance = new SessionTracker();
		}
		return instance;
	}

	public void onActivityResume() {
		DialerSession.activityResumed();
	}
}
