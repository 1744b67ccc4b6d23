/*
 * Keeps the activity's three tab labels in step with a ViewPager whose pages are 0 to 2, and
 * leaves select mode on its page fragments as the pager scrolls. onPageSelected gives the chosen
 * tab its selected background and white text. It resets the other two tabs to their plain
 * backgrounds and black text. It shows the history action bar on pages 0 and 1 and hides it on
 * page 2.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.global_city.albatross.R;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final IMSFragmentActivity activity;
    
    TabPageChangeListener(IMSFragmentActivity activity) {
	this.activity = activity;
    }
    @Override
    public final void onPageScrollStateChanged(int state) {	    
	    
	    // Idle leaves select mode on the first page fragment and dragging on the second. Settling
	    // changes nothing.
	    switch (state) {
	    case ViewPager.SCROLL_STATE_IDLE:
		
		activity.firstPageFragment.exitSelectMode();				    
		break;	    
	    case ViewPager.SCROLL_STATE_DRAGGING:
		
		activity.secondPageFragment.exitSelectMode();
		break;
	}
	
    }

    /**
     * No work is done per frame while a page is moving.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
	
    }
    @Override
    public final void onPageSelected(int position) {
	
	// Positions outside 0 to 2 fall through the switch and leave the tabs and action bar
	// unchanged.
	switch (position) {
		case 0:
		    
		    // Each case sets all three backgrounds and text colors, so the result does not depend
		    // on which tab was selected before.
		    activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		    activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
		    activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
		    activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.white));
		    activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.black));
		    activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.black));
		    activity.showImsHistoryActionbar();
		    break;
		case 1:
		    
		    activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
		    activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
		    activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
		    activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.black));
		    activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.white));
		    activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.black));
		    activity.showImsHistoryActionbar();
		    break;
		case 2:
		    
		    activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
		    activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
		    activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
		    activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.black));
		    activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.black));
		    activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.white));
		    activity.hideImsHistoryActionbar();
		    break;
	}
	
    }
}
