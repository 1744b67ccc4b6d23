/*
 * Starts loader id 0 with CallLogFragment as callbacks; initLoader reuses an existing loader with
 * that id rather than restarting it.
 */
package com.elvalio.itelmobiledialer.calllog;

/**
 * Posted once the list is set up: starts the loader of CallLogFragment's first page.
 */
final class InitialLoadTask implements Runnable {
	private final CallLogFragment fragment;

	InitialLoadTask(CallLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
