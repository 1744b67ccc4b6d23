/*
 * Wires three tabs and a ViewPager together: tab clicks move the pager, TabPageChangeListener
 * follows page changes, and IMSPagerAdapter writes the two list fragments back into
 * firstPageFragment and secondPageFragment. A local receiver lives from onCreate to onDestroy and
 * reloads both lists through onHistoryChanged. The delete button acts on whichever list page is
 * current.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * The chat lists: chats, groups and status pages in a pager under three tabs, with the history
 * action bar whose delete button toggles select mode on the list shown.
 */
public class IMSFragmentActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * IMSPagerAdapter.instantiateItem sets these, not this class, so each stays null until the
	 * pager has created that page, and onHistoryChanged checks for that.
	 */
	IMSHistoryFragment firstPageFragment;
	IMSHistoryFragment secondPageFragment;
	TextView leftTab;
	TextView middleTab;
	TextView rightTab;
	private ViewPager viewPager;
	private View historyActionbar;
	private BroadcastReceiver messageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_fragment_activity);
		leftTab = (TextView) findViewById(R.id.leftTab);
		middleTab = (TextView) findViewById(R.id.middleTab);
		rightTab = (TextView) findViewById(R.id.rightTab);
		leftTab.setOnClickListener(this);
		middleTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
		historyActionbar = findViewById(R.id.ims_history_actionbar);
		findViewById(R.id.delete_ims_log).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.ims_pager);
		viewPager.setAdapter(new IMSPagerAdapter(this));
		// All three pages stay made, so both lists can be reloaded at any time.
		viewPager.setOffscreenPageLimit(2);
		TabPageChangeListener pageChangeListener = new TabPageChangeListener(this);
		viewPager.setOnPageChangeListener(pageChangeListener);
		// ViewPager does not report the page it starts on, so the listener is called by hand to
		// set up the tabs for page 0.
		pageChangeListener.onPageSelected(0);
		messageReceiver = new HistoryRefreshReceiver(this);
		// The receiver is registered with the local broadcast manager here and removed in
		// onDestroy. It hears only broadcasts sent inside the app, and only while the activity
		// exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	public final void showImsHistoryActionbar() {
		historyActionbar.setVisibility(View.VISIBLE);
	}

	public final void hideImsHistoryActionbar() {
		historyActionbar.setVisibility(View.GONE);
	}

	/** Loads both lists again, after a delete or a stored message. */
	public final void onHistoryChanged() {
		for (IMSHistoryFragment fragment : new IMSHistoryFragment[] { firstPageFragment, secondPageFragment }) {
			if (fragment != null) {
				// Loader id 0 uses the fragment as its callbacks. Restarting drops the running
				// load and queries again with the fragment's current search and generation.
				fragment.getLoaderManager().restartLoader(0, null, fragment);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftTab:
			viewPager.setCurrentItem(0);
			break;
		case R.id.middleTab:
			viewPager.setCurrentItem(1);
			break;
		case R.id.rightTab:
			viewPager.setCurrentItem(2);
			break;
		// Page 0 toggles the all-chats list. Any other page, the status page 2 included, toggles
		// the groups list.
		case R.id.delete_ims_log:
			(viewPager.getCurrentItem() == 0 ? firstPageFragment : secondPageFragment).toggleSelectMode();
			break;
		}
	}
}
