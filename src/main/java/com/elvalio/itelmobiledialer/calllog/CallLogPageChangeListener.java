package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * Keeps the three tab buttons in step with the pager page and leaves edit mode on the page passed
 * to onPageScrollStateChanged().
 */
final class CallLogPageChangeListener
    implements OnPageChangeListener
{
    final CallLogActivity activity;

    CallLogPageChangeListener(CallLogActivity callloghost)
    {
        activity = callloghost;
    }

    public final void onPageScrolled(int i, float f, int j)
    {
    }

    /**
     * Pages 0, 1 and 2 map to the all, voip and access-number tabs. Exactly one tab gets its
     * selected background and white text, the others black. Other values change nothing.
     */
    public final void onPageSelected(int i)
    {
        switch(i)
        {
            case 0: // '\0'
                activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                activity.voipTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.accessNumberTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.allTab.setTextColor(activity.getResources().getColor(R.color.white));
                activity.voipTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.accessNumberTab.setTextColor(activity.getResources().getColor(R.color.black));
            break;

            case 1: // '\001'
                activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.voipTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                activity.accessNumberTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.allTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.voipTab.setTextColor(activity.getResources().getColor(R.color.white));
                activity.accessNumberTab.setTextColor(activity.getResources().getColor(R.color.black));
            break;

            case 2: // '\002'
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
     * Calls b() on the fragment for page i. Page 0 falls back to voipFragment when
     * allCallsFragment is null. Other values do nothing.
     */
    public final void onPageScrollStateChanged(int i)
    {
        switch(i)
        {
        case 0: // '\0'
            if(activity.allCallsFragment == null)
                activity.voipFragment.b();
            else
                activity.allCallsFragment.b();
        break;

        case 1: // '\001'
            activity.voipFragment.b();
        break;

        case 2: // '\002'
            activity.accessNumberFragment.endEditMode();
        break;
        }
    }
}
