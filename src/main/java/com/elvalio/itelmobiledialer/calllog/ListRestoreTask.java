/*
 * Starts loader id 0 for CallLogFragment2; if a loader with that id exists, initLoader reuses it
 * instead of restarting it.
 */
package com.elvalio.itelmobiledialer.calllog;

/**
 * Posted once the list is set up: starts the loader of CallLogFragment2's first page.
 */
final class ListRestoreTask implements Runnable {
	private final CallLogFragment2 fragment;

	ListRestoreTask(CallLogFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
