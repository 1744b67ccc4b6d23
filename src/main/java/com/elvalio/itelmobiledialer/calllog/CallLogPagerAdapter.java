/*
 * Serves fragments from a list held by reference, not a copy; FragmentPagerAdapter asks getItem
 * only for positions whose fragment its manager doesn't hold yet.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One pager page per call log fragment, in the order of the list.
 */
final class CallLogPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList fragments;

	CallLogPagerAdapter(FragmentManager fm, ArrayList fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Each element must be a Fragment.
		return (Fragment) fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
