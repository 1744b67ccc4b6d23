/*
 * Hosts the phone book list and the contact details screen as fragments inside a parent
 * RootActivity. On a fresh start, onCreate puts a PhoneBookFrargment into fragment_container.
 * showDetails then either refreshes a details fragment already in the layout or swaps a new one in
 * on the back stack. Back handling first hides the call options panel, then pops the details
 * fragment, and only after that hands control to the parent activity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.global_city.albatross.R;

public class PhoneBookContainerActivity extends FragmentActivity implements ShowDetailsListener {

    private PhoneBookFrargment phoneBookFragment;

    /**
     * When R.id.showdetails_fragment exists in the layout, that pane is reused in place. Otherwise
     * a new fragment replaces the phone book list, and its back stack entry lets back return to
     * the list. The back handlers below look for the "showDetailsFragment" tag to know that
     * details are on screen.
     */
    @Override
    public final void showDetails(Bundle bundle) {
        ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
        if (showDetailsFragment != null) {
            showDetailsFragment.updateDetails(bundle);
        } else {
            ShowDetailsFragment newDetailsFragment = new ShowDetailsFragment();
            newDetailsFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, newDetailsFragment, "showDetailsFragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Makes the same checks as onBackPressed. When no details fragment is found, or the options
     * layout is absent, it does nothing rather than notifying the parent activity.
     */
    public final void dismissOptionsOrBack() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
        boolean showDetailsOnDisplay;
        if (f != null || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null){
            showDetailsOnDisplay = true;
        }else{
            showDetailsOnDisplay = false;
        }
        if (showDetailsOnDisplay) {
            View optionLayout = findViewById(R.id.show_options_layout);
            ListView phoneNumberList = (ListView) findViewById(R.id.phoneno);
            if (optionLayout != null) {
                if (optionLayout.getVisibility() == View.VISIBLE) {
                    optionLayout.setVisibility(View.GONE);
                    phoneNumberList.setClickable(true);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Assumes the hosting parent is a RootActivity; the cast fails for any other parent.
     */
    public final void returnToRoot() {
        ((RootActivity) getParent()).handleChildReturn();
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
        boolean showDetailsOnDisplay;
        if (f != null || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null){
            showDetailsOnDisplay = true;
        }else{
            showDetailsOnDisplay = false;
        }
        if (showDetailsOnDisplay) {
            View optionLayout = findViewById(R.id.show_options_layout);
            ListView phoneNumberList = (ListView) findViewById(R.id.phoneno);
            if (optionLayout != null) {
                if (optionLayout.getVisibility() == View.VISIBLE) {
                    optionLayout.setVisibility(View.GONE);
                    phoneNumberList.setClickable(true);
                    return;
                }
                // The options panel is already hidden, so the normal back action pops the details
                // fragment off the back stack.
                super.onBackPressed();
                return;
            }
        }
        ((RootActivity) getParent()).handleChildBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_book_container);
        // Only one layout variant has the container. After recreation, savedInstanceState is not
        // null and the fragment manager restores the existing fragment, so adding it again would
        // stack a duplicate. The intent extras become the fragment's arguments. Without the
        // container, the title view is hidden instead.
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState == null) {
                phoneBookFragment = new PhoneBookFrargment();

                phoneBookFragment.setArguments(getIntent().getExtras());

                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, phoneBookFragment).commit();
            }
        } else {
            findViewById(R.id.title).setVisibility(View.GONE);
        }
    }
}
