/*
 * Builds the tabbed phone book screen as a ViewPager. Its pages are favourites first, a subscribed
 * numbers page only when SIPProvider reports IM, and contacts last, so there are three or two
 * pages. Clicking any of the three tab labels moves the pager, and a PhoneBookPageChangeListener
 * receives this fragment to follow page changes. refreshTab lets other code reload the favourites
 * or contacts page while the activity shows a details pane.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.util.ArrayList;

public class PhoneBookFrargment extends Fragment implements View.OnClickListener, TabRefreshListener {

    View rootView;
    private ContactsFragment contactFragment;
    private SubscribedNumbersFragment subscribedFragment;
    private FavouritesFragment favouritesFragment;
    private ViewPager tabPager;
    private PhoneBookPagerAdapter pagerAdapter;
    TextView allTab, subscribedNumbersTab, favouritesTab;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.phonebook_main, container, false);
        tabPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        ArrayList fragments = new ArrayList();
        favouritesFragment = new FavouritesFragment();
        contactFragment = new ContactsFragment();


        allTab = (TextView) rootView.findViewById(R.id.all_tab);
        subscribedNumbersTab = (TextView) rootView.findViewById(R.id.subscribed_numbers_tab);
        favouritesTab = (TextView) rootView.findViewById(R.id.favourites_tab);

        // The add order fixes the indexes used elsewhere: favourites at 0, contacts always at the
        // last index, and subscribed at 1 only when present.
        fragments.add(favouritesFragment);
        if (SIPProvider.getInstance().IM) {
            subscribedFragment = new SubscribedNumbersFragment();
            fragments.add(subscribedFragment);
        } else {
            // Without IM the pager holds two pages: favourites at 0 and contacts at 1.
            subscribedNumbersTab.setVisibility(View.GONE);
        }
        fragments.add(contactFragment);

        pagerAdapter = new PhoneBookPagerAdapter(this, fragments);
        tabPager.setAdapter(pagerAdapter);
        tabPager.setCurrentItem(0);


        allTab.setOnClickListener(this);
        subscribedNumbersTab.setOnClickListener(this);
        favouritesTab.setOnClickListener(this);

        // A limit of 2 keeps every page alive beside the current one, even with three pages, so
        // their state survives swipes.
        tabPager.setOffscreenPageLimit(2);

        // Only allTab gets the selected look here, matching page 0 being shown first.
        allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        allTab.setTextColor(getResources().getColor(R.color.white));

        tabPager.setOnPageChangeListener(new PhoneBookPageChangeListener(this));

        return rootView;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Nothing is refreshed unless showdetails_fragment is found. Position 1 refreshes the contacts
     * page, the last one, and position 2 refreshes the page at index 0.
     */
    @Override
    public final void refreshTab(int position) {
        // The lookup goes through the activity's fragment manager, so the check only passes when
        // the activity's own layout holds the details pane.
        ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
        if (showDetailsFragment != null) {
            if (position == 1) {
                Log.d("Jdoe", "From Contact View");
                ((ContactsFragment) pagerAdapter.instantiateItem(tabPager, pagerAdapter.getCount() - 1)).refreshContacts();
            } else if (position == 2) {
                Log.d("Jdoe", "From Show Fav");
                ((FavouritesFragment) pagerAdapter.instantiateItem(tabPager, 0)).refreshFavourites();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Log.v("Tab id", view.getId() + "");
        // Each tab maps to a fixed pager index; all_tab selects index 0, which holds the
        // favourites page.
        switch (view.getId()) {
            case R.id.all_tab:
                tabPager.setCurrentItem(0);
                break;
            case R.id.subscribed_numbers_tab:
                tabPager.setCurrentItem(1);
                break;
            case R.id.favourites_tab:
                tabPager.setCurrentItem(2);
                break;
        }
    }
}
