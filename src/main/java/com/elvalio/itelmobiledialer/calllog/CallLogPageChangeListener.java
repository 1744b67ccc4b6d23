/*
 * Reacts to the call-log ViewPager on behalf of CallLogActivity: onPageSelected restyles the
 * allTab, voipTab and accessNumberTab buttons, and onPageScrollStateChanged calls endEditMode on a
 * fragment chosen by scroll state. All state it touches belongs to the activity passed in.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * Keeps the three tab buttons in step with the pager page and leaves edit mode on every page when
 * the pager scrolls.
 */
final class CallLogPageChangeListener
    implements OnPageChangeListener
{
    /**
     * voipFragment and accessNumberFragment are used without null checks, so they must exist
     * before the pager scrolls; allCallsFragment may be null.
     */
    final CallLogActivity activity;

    CallLogPageChangeListener(CallLogActivity callloghost)
    {
        activity = callloghost;
    }

    /**
     * Left empty; only the selected page and scroll-state changes are acted on.
     */
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    public final void onPageSelected(int position)
    {
        // Each case gives one tab its selected background and white text, and the other two their
        // plain backgrounds and black text. For example, position 1 sets voipTab to
        // middle_selected in white; positions outside 0 to 2 leave the tabs unchanged.
        switch(position)
        {
            case 0:
                activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                activity.voipTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.accessNumberTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.allTab.setTextColor(activity.getResources().getColor(R.color.white));
                activity.voipTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.accessNumberTab.setTextColor(activity.getResources().getColor(R.color.black));
            break;

            case 1:
                activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.voipTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                activity.accessNumberTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.allTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.voipTab.setTextColor(activity.getResources().getColor(R.color.white));
                activity.accessNumberTab.setTextColor(activity.getResources().getColor(R.color.black));
            break;

            case 2:
                activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.voipTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.accessNumberTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                activity.allTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.voipTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.accessNumberTab.setTextColor(activity.getResources().getColor(R.color.white));
            break;
        }
    }

    /**
     * A swipe passes through the dragging, settling and idle states, and each state ends edit mode
     * on one page, so every page leaves it. Idle falls back to voipFragment when allCallsFragment
     * is null.
     */
    public final void onPageScrollStateChanged(int state)
    {
        switch(state)
        {
        case ViewPager.SCROLL_STATE_IDLE:
            if(activity.allCallsFragment == null)
                activity.voipFragment.endEditMode();
            else
                activity.allCallsFragment.endEditMode();
        break;

        case ViewPager.SCROLL_STATE_DRAGGING:
            activity.voipFragment.endEditMode();
        break;

        case ViewPager.SCROLL_STATE_SETTLING:
            activity.accessNumberFragment.endEditMode();
        break;
        }
    }
}
