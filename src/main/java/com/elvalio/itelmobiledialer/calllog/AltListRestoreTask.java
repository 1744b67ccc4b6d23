/*
 * Uses loader id 0 with the fragment as callbacks; if that id already has a loader, initLoader
 * reuses it instead of restarting it.
 */
package com.elvalio.itelmobiledialer.calllog;

/**
 * Posted once the list is set up: starts the loader of CallLogAltFragment's first page.
 */
final class AltListRestoreTask implements Runnable {
	private final CallLogAltFragment fragment;

	AltListRestoreTask(CallLogAltFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
