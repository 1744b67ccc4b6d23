/*
 * Holds a static in-app flag that screens set on resume and clear on leaving. Every resume also
 * asks the SIPProvider to register when it reports itself unregistered.
 */
package com.elvalio.itelmobiledialer.util;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Whether the user is in the app. Screens report resuming and leaving; refresh asks the
 * SIPProvider to register again when it is not registered.
 */
public final class DialerSession {

	public static boolean userInApp = false;

	private DialerSession() {
	}

	public static void activityResumed() {
		userInApp = true;
		refresh();
	}

	public static void activityLeaving() {
		userInApp = false;
	}

	public static void userLeaving() {
		userInApp = false;
	}

	public static void refresh() {
		// Registration is requested only while the provider's registered flag is false.
		if (!SIPProvider.registered) {
			SIPProvider.getInstance().register();
		}
	}
}
