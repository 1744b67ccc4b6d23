/*
 * Keeps the in volume listener's activity and empty touch handlers, but overrides progress changes
 * so they only move the highlight.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

// The out (microphone) volume: marks its level and sends nothing
final class OutControlSeekListener extends InControlSeekListener {

	OutControlSeekListener(CallFrameGUIActivity activity) {
		super(activity);
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		activity.clearVolumeLevelHighlight(bar);
		// Same level rule as the in bar: progress 0 marks level 1.
		activity.highlightVolumeLevel(bar, progress + 1);
	}
}
