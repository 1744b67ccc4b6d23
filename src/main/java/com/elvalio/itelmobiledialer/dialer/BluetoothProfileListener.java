/*
 * Receives the headset profile proxy from the Bluetooth adapter, checks whether a headset is
 * connected, and reports the result either to the call screen's toggle or to the dialer through
 * sendCallAction.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * The headset proxy: with a headset connected Bluetooth starts; without one the toggle is
 * unchecked, which sends stop_bluetooth with its toast.
 */
class BluetoothProfileListener implements BluetoothProfile.ServiceListener {

	final CallFrameGUIActivity activity;

	BluetoothProfileListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(int profile, BluetoothProfile proxy) {
		activity.bluetoothHeadset = (BluetoothHeadset) proxy;
		if (proxy.getConnectedDevices().isEmpty()) {
			// setChecked calls the toggle's listener only when the state changes, so with the
			// toggle already off nothing more happens.
			activity.bluetoothButton.setChecked(false);
		} else {
			Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_SHORT).show();
			activity.sendCallAction("from_call", "start_bluetooth");
		}
		// The proxy is closed as soon as this one check is done.
		activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
	}

	@Override
	public final void onServiceDisconnected(int profile) {
		activity.bluetoothHeadset = null;
	}
}
