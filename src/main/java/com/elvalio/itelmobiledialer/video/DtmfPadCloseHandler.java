/*
 * Reacts to a custom view being reset by switching the activity's DTMF pad icon to its closed
 * image and setting the record button's background to its pressed drawable.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.ViewResetListener;
import com.elvalio.mobiledialer.global_city.albatross.R;

final class DtmfPadCloseHandler implements ViewResetListener {

	final VideoCallFrameActivity activity;

	DtmfPadCloseHandler(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onViewReset() {
		this.activity.dtmfPadImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
		this.activity.recordButton.setBackgroundResource(R.drawable.btn_rec_pressed);
	}

}
