/*
 * Fragment form of the contact details screen, used by PhoneBookContainerActivity both as a fixed
 * pane and as a back-stack page. onCreateView takes the contact from its arguments or saved state
 * and wires the option buttons and the favourite and edit listeners. When a contact is present, it
 * also loads the photo into a ParallaxScrollView, the favourite state and the number list.
 * updateDetails reloads those same views for another contact without recreating the fragment, and
 * onSaveInstanceState keeps the current contact bundle. Unlike ShowDetailsActivity, the option
 * buttons post their broadcast and then only hide the options panel.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.DialerSession;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements View.OnClickListener {

    private ImageButton favouriteButton = null;
    private ImageButton editButton = null;
    private ImageView contactImage;
    private TextView displayNameText;
    private Handler uiHandler;
    private String displayName = null;
    Long contactId = null;
    String phoneNumber = "";
    private ListView numberList;
    private LinearLayout optionsLayout = null;
    private ImageButton callButton = null;
    private ImageButton smsButton = null;
    private ImageButton imsButton = null;
    private Bitmap contactBitmap = null;
    ParallaxScrollView scrollView;
    /**
     * Static, so one value is shared by every instance and visible to other classes; each
     * onCreateView overwrites it.
     */
    public static boolean hasNoArguments;
    /**
     * The contact bundle currently shown; updateDetails replaces it and onSaveInstanceState saves
     * it.
     */
    private Bundle arguments;
    private View rootView;
    /**
     * Static; within this class it is only set to true, by updateDetails.
     */
    public static boolean argumentsUpdated = false;

    /**
     * Works like the ShowDetailsActivity version but uses getActivity() as the context, so the
     * fragment must be attached.
     */
    final void updateFavouriteStar() {
        boolean isFavourite = false;
        try {
            isFavourite = ContactLookup.isFavourite(getActivity(), contactId + "");
        } catch (Exception ex) {
            Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + ex.getMessage() + ")");
        }
        if (isFavourite) {
            favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
        } else {
            favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
        }
    }

    private void sendDialerIntent(final String action, final String data) {
        Intent dialerGuiIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        dialerGuiIntent.putExtra(action, data);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(dialerGuiIntent);

    }

    @Override
    public void onClick(final View view) {
        // Stripped of non-digits as in ShowDetailsActivity; the field keeps the digits-only value.
        phoneNumber = phoneNumber.replaceAll("\\D", "");
        switch (view.getId()) {

            case R.id.call_button:
                sendDialerIntent("startcall", phoneNumber);
                Log.d("Call", phoneNumber);
                break;

            case R.id.sms_button:
                sendDialerIntent("startsms", phoneNumber);
                Log.d("Call", phoneNumber);
                break;

            case R.id.ims_button:
                sendDialerIntent("startims", phoneNumber);
                Log.d("Call", phoneNumber);
                break;

        }

        // Runs after every click, including ids not in the switch, so the panel closes while the
        // fragment stays on screen.
        optionsLayout.setVisibility(View.GONE);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.phonebook_show_details, container, false);

        // The bundle from getArguments() wins. The one stored under "dataKey" in onSaveInstanceState is used only when getArguments()
        // returns null.
        Bundle details = null;
        if (getArguments() != null) {
            details = getArguments();
        } else if (savedInstanceState != null) {
            details = savedInstanceState.getBundle("dataKey");
        }

        // With no bundle, the layout and listeners are still set up, but the photo, name, star and
        // numbers stay empty.
        hasNoArguments = details == null;

        if (!hasNoArguments) {
            arguments = details;
            displayName = arguments.getString("name");
            // getLong falls back to -1 when "_id" is missing.
            contactId = arguments.getLong("_id", -1);
        }

        uiHandler = new Handler(getActivity().getMainLooper());

        optionsLayout = (LinearLayout) rootView.findViewById(R.id.show_options_layout);
        callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);
        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        imsButton.setOnClickListener(this);
        optionsLayout.setVisibility(View.GONE);

        // This receiver is unregistered in onStop(), so keep the two calls paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        displayNameText = (TextView) rootView.findViewById(R.id.display_name);
        numberList = (ListView) rootView.findViewById(R.id.phoneno);

        favouriteButton = (ImageButton) rootView.findViewById(R.id.fav);
        editButton = (ImageButton) rootView.findViewById(R.id.edit);

        favouriteButton.setOnClickListener(new DetailsFragmentFavouriteListener(this));

        editButton.setOnClickListener(new DetailsFragmentEditListener(this));

        contactImage = (ImageView) rootView.findViewById(R.id.contact_image);

        if (!hasNoArguments) {
            // loadContactImage also looks this up when it is still null. That covers updateDetails
            // on a fragment that was created without a contact.
            scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);

            loadContactImage();
        }

        if (!hasNoArguments) {
            updateFavouriteStar();
            ArrayList list = ContactLookup.getPhoneNumbers(getActivity(), contactId + "");

            displayNameText.setText(displayName);

            // The number list gets a new adapter, holding this fragment and its activity, each
            // time details load.
            numberList.setAdapter(new DetailsFragmentNumberAdapter(this, getActivity(), list));
        }
        return rootView;
    }

    public void onCall(View view) {

    }

    public void onChat(View view) {

    }

    public void onSMS(View view) {

    }

    private void loadContactImage() {
        // Above Ice Cream Sandwich, loadContactPhoto is used. Older versions use
        // loadContactPhotoLegacy.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            contactBitmap = ContactLookup.loadContactPhoto(getActivity(), contactId);
        } else {
            contactBitmap = ContactLookup.loadContactPhotoLegacy(getActivity(), contactId);
        }

        // Only a non-null photo replaces the image, so without one the view keeps what it showed
        // before.
        if (contactBitmap != null) {
            contactImage.setImageBitmap(contactBitmap);
        }

        if (scrollView == null) {
            scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
        }

        // Passes the ImageView to the scroll view again on every load, including loads from
        // updateDetails.
        scrollView.setParallaxImage(contactImage);
    }

    private BroadcastReceiver dialpadReceiver = new DetailsFragmentReceiver(this);


    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saved under "dataKey" so that onCreateView can restore the contact when getArguments() returns null.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (arguments != null) {
            outState.putBundle("dataKey", arguments);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Same DialerSession hook as ShowDetailsActivity.onResume.
        DialerSession.activityResumed();
    }

    /**
     * Needs onCreateView to have run first, because it writes to displayNameText and numberList.
     * Storing the new bundle in arguments lets a later onSaveInstanceState save this contact.
     */
    public final void updateDetails(Bundle newArguments) {
        argumentsUpdated = true;
        arguments = newArguments;
        displayName = arguments.getString("name");
        contactId = arguments.getLong("_id", -1);

        updateFavouriteStar();
        ArrayList list = ContactLookup.getPhoneNumbers(getActivity(), contactId + "");

        displayNameText.setText(displayName);

        numberList.setAdapter(new DetailsFragmentNumberAdapter(this, getActivity(), list));

        loadContactImage();
    }

    @Override
    public final void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialpadReceiver);
        super.onStop();
    }

}
