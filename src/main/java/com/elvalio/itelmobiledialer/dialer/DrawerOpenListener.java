/*
 * The open-side counterpart of DrawerCloseListener: the drawer calls onDrawerOpened when it opens,
 * and the handle image is swapped then.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SlidingDrawer;

import com.elvalio.mobiledialer.global_city.albatross.R;

// The open keypad shows the open handle icon
final class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {

	final CallFrameGUIActivity activity;

	DrawerOpenListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerOpened() {
		activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
	}
}
