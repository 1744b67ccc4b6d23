/*
 * Holds the call screen so the SlidingDrawer's close callback can reach its handleImage view; the
 * image is set on every close, whatever it showed before.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SlidingDrawer;

import com.elvalio.mobiledialer.global_city.albatross.R;

// The closed keypad shows the closed handle icon
final class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

	final CallFrameGUIActivity activity;

	DrawerCloseListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerClosed() {
		activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
	}
}
