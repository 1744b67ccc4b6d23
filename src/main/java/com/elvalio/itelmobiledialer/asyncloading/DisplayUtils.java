/*
 * Converts dp to pixels; because of Math.round, 15 dp at density 1.5 is 22.5 and gives 23 px.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

public final class DisplayUtils
{
	private DisplayUtils()
	{
	}
	
	/** 150 dp at 3x density gives 450 px. */
	public static int dpToPx(float dp, Context context)
	{
		return Math.round(dp*context.getResources().getDisplayMetrics().density);
	}
}
