/*
 * API level checks against the running device's Build.VERSION.SDK_INT.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

public final class VersionUtils
{
	private VersionUtils()
	{
	}
	
	/** Android 2.2 (API 8) or later. */
	public static boolean hasFroyo()
	{
		return Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO;
	}
}
