/*
 * Turns in volume bar moves into a highlighted level and a call command, both done through the
 * call screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

/**
 * Moves the green mark to the chosen level (1 to 5) and sends its command, in_volume_N.
 */
class InControlSeekListener implements SeekBar.OnSeekBarChangeListener {

	final CallFrameGUIActivity activity;

	InControlSeekListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		activity.clearVolumeLevelHighlight(bar);
		// Progress 2 becomes level 3 and in_volume_3; fromUser is never checked, so progress set
		// by code also sends a command.
		activity.highlightVolumeLevel(bar, progress + 1);
		activity.sendCallAction("from_call", "in_volume_" + (progress + 1));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
	}
}
