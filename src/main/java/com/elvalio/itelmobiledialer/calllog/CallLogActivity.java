/*
 * Hosts the call log screen as a ViewPager of fragments. The all-calls page is always added; a
 * VoIP page and an access-number page are added only when the SIP settings enable both VOIP and
 * CALLTHROUGH. The order in which onCreate adds fragments sets the page indexes that onClick
 * switches on. The delete button toggles edit mode on the current page, and Back is handed to the
 * parent RootActivity.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.SessionTracker;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.util.ArrayList;

public class CallLogActivity extends FragmentActivity implements View.OnClickListener {
	private Button deleteButton;
	private ViewPager viewPager;

	TextView allTab;
	TextView voipTab;
	TextView accessNumberTab;
	CallLogAltFragment voipFragment = null;
	CallLogFragment accessNumberFragment = null;
	CallLogFragment2 allCallsFragment = null;
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
	ArrayList fragments = new ArrayList();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_tab:
			viewPager.setCurrentItem(0);
			break;
		case R.id.voip_call_tab:
			viewPager.setCurrentItem(1);
			break;
		case R.id.access_number_tab:
			viewPager.setCurrentItem(2);
			break;
		case R.id.delete_call_log:
			// Page 0 uses toggleEditMode, as does page 1. The access-number page calls
			// startEditMode, which toggles by itself.
			int position = viewPager.getCurrentItem();
			if(position == 0)
			{
				if(allCallsFragment != null)
					allCallsFragment.toggleEditMode();
				else
					voipFragment.toggleEditMode();
			} else if(position == 1)
			{
				voipFragment.toggleEditMode();
			} else
			{
				accessNumberFragment.startEditMode();			
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog_activity_layout);
		allTab = (TextView) findViewById(R.id.all_tab);
		voipTab = (TextView) findViewById(R.id.voip_call_tab);
		accessNumberTab = (TextView) findViewById(R.id.access_number_tab);

		deleteButton = (Button) findViewById(R.id.delete_call_log);
		deleteButton.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		allCallsFragment = new CallLogFragment2();
		fragments.add(allCallsFragment);
		
		if (SIPProvider.getSettings().VOIP && SIPProvider.getSettings().CALLTHROUGH) {
			voipFragment = new CallLogAltFragment();
			fragments.add(voipFragment);
		}

		if (SIPProvider.getSettings().VOIP && SIPProvider.getSettings().CALLTHROUGH) {
			accessNumberFragment = new CallLogFragment();
			fragments.add(accessNumberFragment);
		}

		pagerAdapter = new CallLogPagerAdapter(getSupportFragmentManager(), fragments);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// With a single page, the plain history header replaces the tab strip. Otherwise the left
		// tab is drawn as selected to match page 0.
		if (fragments.size() == 1) {
			findViewById(R.id.call_history).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.calllog_tabs).setVisibility(View.VISIBLE);
			allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
			allTab.setTextColor(getResources().getColor(R.color.white));
		}

		// Page-change tracking is set up only when the optional pages exist; without them the tab
		// strip is hidden again.
		if (SIPProvider.getSettings().VOIP && SIPProvider.getSettings().CALLTHROUGH) {
			viewPager.setOnPageChangeListener(new CallLogPageChangeListener(this));
		} else {
			findViewById(R.id.calllog_tabs).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and forwarded to the hosting RootActivity, so this activity must
		// run as its child. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((RootActivity) getParent()).goBack();
			return true;
		}

		return false;
	}

	@Override
	protected void onResume() {
		// The session tracker is told of the resume before the framework's own onResume runs.
		SessionTracker.getInstance(this).onActivityResume();
		super.onResume();
	}
}
