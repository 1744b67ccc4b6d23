/*
 * A single value shared by the whole process. It is volatile, so a reset on one thread is seen by
 * the others.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * A per-call media count; each call screen starts it at 0.
 */
public class MediaCounter {

	public static volatile int value = 0;
}
