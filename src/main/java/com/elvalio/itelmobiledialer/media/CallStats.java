/*
 * A single counter shared by the whole process. It is volatile, so a reset on one thread is seen
 * by the others.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * A per-call statistics count; each call screen starts it at 0.
 */
public class CallStats {

	public static volatile int counter = 0;
}
