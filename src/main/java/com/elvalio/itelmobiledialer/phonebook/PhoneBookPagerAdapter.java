/*
 * Supplies the pager with fragments from a list it is given, with page count equal to the list
 * size. It adds a check when pages are created, so that a fragment kept from an earlier pager
 * makes its view again inside the current one.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The phone book pages, in the order of the list it is given.
 */
final class PhoneBookPagerAdapter extends FragmentPagerAdapter {

    /**
     * The same manager the parent class was given, kept so instantiateItem can run its own
     * transaction.
     */
    private final FragmentManager fragmentManager;
    /**
     * Raw list; every element must be a Fragment, or getItem's cast fails.
     */
    private final ArrayList fragments;

    PhoneBookPagerAdapter(PhoneBookFrargment phoneBookFragment, ArrayList fragments) {
        // The manager comes from the phone book fragment itself, not from its child manager.
        super(phoneBookFragment.getFragmentManager());
        fragmentManager = phoneBookFragment.getFragmentManager();
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The list is indexed directly, so the position must lie within the list's size.
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * A page kept from before the details replaced the list still has its view in the old pager:
     * it is detached and attached again so that it makes its view in this one.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The parent class either finds the fragment already added under this pager's tag or adds
        // the one from getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // A fragment with no view yet, or whose view already sits in this container, is left as it
        // is.
        if (fragment.getView() != null && fragment.getView().getParent() != container) {
            // Detaching and attaching again makes the fragment drop its view and make a new one;
            // commit schedules the transaction rather than running it at once.
            fragmentManager.beginTransaction().detach(fragment).attach(fragment).commit();
        }
        return fragment;
    }
}
