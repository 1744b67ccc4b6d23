/*
 * Holds an ImageCache in a field that survives activity recreation, because the fragment instance
 * is retained.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment without a view that outlives its activity's recreation, holding the ImageCache.
 */
public class RetainFragment extends Fragment
{
	ImageCache cache;
	
	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public RetainFragment()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
}
