/*
 * Restyles the phone book's three tab buttons when the pager settles on a page. Only
 * onPageSelected acts; scrolling and scroll-state events are ignored. Each case sets every tab's
 * background and text colour, so none of the previous selection is left behind.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * Keeps the three tab buttons in step with the pager page.
 */
final class PhoneBookPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Supplies the three tab views and the resources for the colours.
     */
    final PhoneBookFrargment fragment;

    PhoneBookPageChangeListener(PhoneBookFrargment phoneBookFragment) {
        fragment = phoneBookFragment;
    }

    /**
     * No work while scrolling, so the tabs change only once a page is selected.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    /**
     * Pages 0, 1 and 2 map to the left, middle and right tab; without IM the subscribed page is
     * left out, so page 1 is the right tab. The chosen tab gets its selected background and white
     * text, the others black.
     */
    @Override
    public final void onPageSelected(int position) {
        // For example, with IM off the pages are all contacts and favourites; selecting page 1
        // turns it into 2 and highlights the right tab. With IM on, page 1 stays 1.
        if (position == 1 && !SIPProvider.getInstance().IM) {
            position = 2;
        }
        // Positions other than 0, 1 and 2 match no case and leave the tabs as they are.
        switch (position) {
            case 0:
                fragment.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                fragment.subscribedNumbersTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                fragment.favouritesTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                // The colours are read from resources on every change, through the fragment, so it
                // must be attached.
                fragment.allTab.setTextColor(fragment.getResources().getColor(R.color.white));
                fragment.subscribedNumbersTab.setTextColor(fragment.getResources().getColor(R.color.black));
                fragment.favouritesTab.setTextColor(fragment.getResources().getColor(R.color.black));
                break;

            // This case is reached only with IM on, since without it page 1 was moved to 2 above.
            case 1:
                fragment.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                fragment.subscribedNumbersTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                fragment.favouritesTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                fragment.allTab.setTextColor(fragment.getResources().getColor(R.color.black));
                fragment.subscribedNumbersTab.setTextColor(fragment.getResources().getColor(R.color.white));
                fragment.favouritesTab.setTextColor(fragment.getResources().getColor(R.color.black));
                break;

            case 2:
                fragment.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                fragment.subscribedNumbersTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                fragment.favouritesTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                fragment.allTab.setTextColor(fragment.getResources().getColor(R.color.black));
                fragment.subscribedNumbersTab.setTextColor(fragment.getResources().getColor(R.color.black));
                fragment.favouritesTab.setTextColor(fragment.getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * No work on scroll-state changes.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
