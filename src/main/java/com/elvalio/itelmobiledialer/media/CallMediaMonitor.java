/*
 * Two process-wide counters with no instances. Writers add to the public fields directly. A reader
 * takes each value with its getter and resets it to start the next interval. volatile makes each
 * write visible to other threads.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * The call's media packet counts since the last link-quality reading: received, and missing
 * (sequence gaps). Whatever receives the call's media adds to them.
 */
public class CallMediaMonitor {

	public static volatile int receivedCount = 0;
	public static volatile int missingCount = 0;

	public static int getReceivedCount() {
		return receivedCount;
	}

	public static int getMissingCount() {
		return missingCount;
	}

	public static void resetReceivedCount() {
		receivedCount = 0;
	}

	public static void resetMissingCount() {
		missingCount = 0;
	}
}
