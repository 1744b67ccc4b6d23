package com.elvalio.itelmobiledialer.dialer;

// The out (microphone) volume: marks its level and sends out_volume_N
final class OutControlSeekListener extends InControlSeekListener {

	OutControlSeekListener(CallFrameGUIActivity activity) {
		super(activity);
		command = "out_volume_";
	}
}
