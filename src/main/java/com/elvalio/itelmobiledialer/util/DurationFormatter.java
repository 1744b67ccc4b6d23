/*
 * Turns a count of seconds into four text forms using integer division and remainder. Also holds a
 * string join and a status bar height lookup. Each duration form returns its StringBuilder so
 * callers can append to it.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;

/**
 * Formats call durations given in seconds, and a few small helpers the screens share.
 */
public final class DurationFormatter {

	private DurationFormatter() {
	}

	/** Short clock form: 65 gives "1:05", 3725 gives "1:02:05". */
	public static StringBuilder formatDuration(long seconds) {
		StringBuilder sb = new StringBuilder();
		// Minutes are padded only when hours come before them. So 65 gives '1:05', while 3725
		// gives 1, then 3725 / 60 % 60 = 2 padded to '02', then 5 padded to '05'.
		if (seconds >= 3600) {
			sb.append(seconds / 3600).append(':');
			appendTwoDigits(sb, seconds / 60 % 60);
		} else {
			sb.append(seconds / 60);
		}
		sb.append(':');
		appendTwoDigits(sb, seconds % 60);
		return sb;
	}

	/** Words: 65 gives "1 min 5 sec", 3725 gives "1 hr 2 min 5 sec". */
	public static StringBuilder formatDurationLong(long seconds) {
		StringBuilder sb = new StringBuilder();
		if (seconds >= 3600) {
			sb.append(seconds / 3600).append(" hr ");
		}
		// Minutes appear for any duration of a minute or more, so 3600 gives '1 hr 0 min 0 sec'.
		if (seconds >= 60) {
			sb.append(seconds / 60 % 60).append(" min ");
		}
		sb.append(seconds % 60).append(" sec");
		return sb;
	}

	/** Full clock form: 65 gives "00:01:05". */
	public static StringBuilder formatVoipDuration(long seconds) {
		StringBuilder sb = new StringBuilder();
		// Hours are padded to two digits but never cut, so 36000 gives '10:00:00' and 360000 gives
		// '100:00:00'.
		appendTwoDigits(sb, seconds / 3600);
		sb.append(':');
		appendTwoDigits(sb, seconds / 60 % 60);
		sb.append(':');
		appendTwoDigits(sb, seconds % 60);
		return sb;
	}

	/** Letters: 65 gives "1m 05s", 3725 gives "1h 02m 05s". */
	public static StringBuilder formatCallthroughDuration(long seconds) {
		StringBuilder sb = new StringBuilder();
		if (seconds >= 3600) {
			sb.append(seconds / 3600).append("h ");
			appendTwoDigits(sb, seconds / 60 % 60);
		} else {
			sb.append(seconds / 60);
		}
		sb.append("m ");
		appendTwoDigits(sb, seconds % 60);
		return sb.append('s');
	}

	private static void appendTwoDigits(StringBuilder sb, long value) {
		// Values under 10 get one leading zero, so 5 becomes '05' while 12 stays '12'.
		if (value < 10) {
			sb.append('0');
		}
		sb.append(value);
	}

	/** Joins the parts with the separator: join(";", {"1", "2"}) gives "1;2". */
	public static String join(String separator, String[] parts) {
		// An empty array gives an empty string; the separator goes only between parts.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/** The system status bar height in pixels, 0 when the system names none. */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system has no such dimension, and that gives 0 here.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
