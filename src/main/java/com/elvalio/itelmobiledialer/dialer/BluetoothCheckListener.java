/*
 * Passes each change of the Bluetooth toggle, whether from a tap or from setChecked, straight to
 * the call screen's toggleBluetooth with the new state.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class BluetoothCheckListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity activity;

	BluetoothCheckListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		activity.toggleBluetooth(isChecked);
	}
}
