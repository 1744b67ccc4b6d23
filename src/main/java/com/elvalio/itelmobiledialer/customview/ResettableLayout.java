/*
 * The owner shows the panel with setVisibility and may set a listener. reset makes the panel GONE
 * first, so the listener finds it already hidden, and reset also works with no listener set.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel that is shown on demand; reset hides it again and tells its ViewResetListener.
 */
public class ResettableLayout extends LinearLayout {

	private ViewResetListener viewResetListener;

	public ResettableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewResetListener(ViewResetListener listener) {
		this.viewResetListener = listener;
	}

	public void reset() {
		setVisibility(View.GONE);
		if (viewResetListener != null)
			viewResetListener.onViewReset();
	}
}
