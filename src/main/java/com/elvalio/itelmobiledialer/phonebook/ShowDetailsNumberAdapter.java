/*
 * Lists the contact's numbers as text rows on the details activity. Each row handles its own tap
 * and writes the choice straight into the activity's fields.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The contact's numbers on the details screen. Tapping one keeps it as the screen's number and
 * shows the call / SMS / IM options, with the number list unclickable while they show.
 */
final class ShowDetailsNumberAdapter extends ArrayAdapter implements View.OnClickListener {

    final ShowDetailsActivity activity;

    ShowDetailsNumberAdapter(ShowDetailsActivity showDetailsActivity, Context context, ArrayList numbers) {
        super(context, android.R.layout.simple_list_item_1, numbers);
        activity = showDetailsActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is a TextView from simple_list_item_1; the listener is set again, since recycled
        // views come back without it.
        View view = super.getView(position, convertView, parent);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The number is the row's shown text; the options it opens act on this value.
        activity.phoneNumber = ((TextView) view).getText().toString();
        activity.optionsLayout.setVisibility(View.VISIBLE);
        // The number list stays unclickable until something in the activity makes it clickable
        // again.
        activity.phoneNumberList.setClickable(false);
    }
}
