/*
 * Adds nothing to BluetoothProfileListener; it is a separate type built from the call screen.
 */
package com.elvalio.itelmobiledialer.dialer;

// The headset check again when the screen resumes with a Bluetooth request pending
final class ResumeProfileListener extends BluetoothProfileListener {

	ResumeProfileListener(CallFrameGUIActivity activity) {
		super(activity);
	}
}
