/*
 * Adds no behavior: it gives only the two-argument constructor the layout inflater calls, which
 * hands the XML attributes straight to SlidingDrawer.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The call screen's keypad drawer. The framework's SlidingDrawer does the work: handle and
 * content from the layout, opening and closing with their listeners.
 */
public class MultiDirectionSlidingDrawer extends SlidingDrawer {

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
