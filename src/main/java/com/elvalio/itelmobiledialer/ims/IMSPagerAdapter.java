/*
 * Creates each page on demand for FragmentPagerAdapter. On every instantiation it also hands the
 * list fragments to the activity, so the activity can reload them and pass on the delete button.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The chat pages: all chats, group chats ("groupsonly") and the status page. The lists in use,
 * made here or kept by the fragment manager, become the activity's page fragments.
 */
final class IMSPagerAdapter extends FragmentPagerAdapter {
	private final IMSFragmentActivity activity;

	IMSPagerAdapter(IMSFragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 2) {
			return new IMSStatusFragment();
		}
		IMSHistoryFragment fragment = new IMSHistoryFragment();
		Bundle args = new Bundle();
		// Position 0 gets false and position 1 true, and HistoryLoader reads this flag.
		args.putBoolean("groupsonly", position == 1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Updating the references here instead of in getItem also covers fragments that getItem
		// never built in this run.
		Object fragment = super.instantiateItem(container, position);
		if (position == 0) {
			activity.firstPageFragment = (IMSHistoryFragment) fragment;
		} else if (position == 1) {
			activity.secondPageFragment = (IMSHistoryFragment) fragment;
		}
		return fragment;
	}
}
