/*
 * Lists the contact's numbers as plain text rows. Each row itself handles the tap, which hands the
 * number and the options back to the fragment.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalio.mobiledialer.global_city.albatross.R;

import java.util.ArrayList;

/**
 * The contact's numbers in the details fragment. Tapping one keeps it as the fragment's number and
 * shows the call / SMS / IM options, with the number list unclickable while they show.
 */
final class DetailsFragmentNumberAdapter extends ArrayAdapter implements View.OnClickListener {

    final ShowDetailsFragment fragment;

    DetailsFragmentNumberAdapter(ShowDetailsFragment showDetailsFragment, Context context, ArrayList numbers) {
        // simple_list_item_1 is a single TextView, which the cast in onClick depends on.
        super(context, android.R.layout.simple_list_item_1, numbers);
        fragment = showDetailsFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener is set on every call, because a recycled convertView comes back without
        // one.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The number is read back from the row's text, so it is exactly what the row shows.
        fragment.phoneNumber = ((TextView) view).getText().toString();
        // getView is null once the fragment's view is gone, so this is only valid while the
        // fragment is shown.
        fragment.getView().findViewById(R.id.show_options_layout).setVisibility(View.VISIBLE);
        fragment.getView().findViewById(R.id.phoneno).setClickable(false);
    }
}
