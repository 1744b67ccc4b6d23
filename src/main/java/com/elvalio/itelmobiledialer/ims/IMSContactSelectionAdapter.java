/*
 * Binds contact rows from a cursor for a people picker that allows several choices. Each row shows
 * the name, or the number when the name is empty, the presence note run through SmileyParser, a
 * presence icon, a contact picture, an unread badge and a checkbox. Checked state is kept in
 * selectedNumbers, keyed by phone number, rather than in the views, so a recycled row shows the
 * right state for its contact. ContactCheckListener receives the adapter and the row's number, and
 * getSelectedNumbers hands out the same list.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.util.ArrayList;

final class IMSContactSelectionAdapter extends android.support.v4.widget.CursorAdapter {
    final IMSPeopleSelectionActivity activity;
    /**
     * Holds the numbers of checked rows; getSelectedNumbers returns this list itself, so callers
     * see it change live and can change it.
     */
    ArrayList selectedNumbers = null;

    public IMSContactSelectionAdapter(IMSPeopleSelectionActivity imsPeopleSelectionActivity) {
        // With a null cursor and auto-requery off, the adapter shows no rows until a cursor is
        // handed to it.
        super(imsPeopleSelectionActivity, null, false);
        activity = imsPeopleSelectionActivity;
        selectedNumbers = new ArrayList();
    }

    @Override // android.support.v4.widget.CursorAdapter
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.ims_contact_selection_row, null);
        ContactViewHolder contactViewHolder = new ContactViewHolder();
        contactViewHolder.name = (TextView) view.findViewById(R.id.name);
        contactViewHolder.state = (ImageView) view.findViewById(R.id.state);
        contactViewHolder.status = (TextView) view.findViewById(R.id.status);
        contactViewHolder.notification = (TextView) view.findViewById(R.id.notification);
        contactViewHolder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        contactViewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBoxSelection);
        view.setTag(contactViewHolder);
        return view;
    }

    @Override // android.support.v4.widget.CursorAdapter
    public final void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) view.getTag();
        // The cursor must provide number, presencestate, presencenote and name columns; each index
        // is looked up by name on every bind.
        String number = cursor.getString(cursor.getColumnIndex("number"));
        int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
        String presenceNote = cursor.getString(cursor.getColumnIndex("presencenote"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        if (name == null || name.equals("")) {
            contactViewHolder.name.setText(number);
        } else {
            contactViewHolder.name.setText(name);
        }
        contactViewHolder.status.setText(com.elvalio.itelmobiledialer.util.SmileyParser.parse(context, presenceNote));
        // Presence codes: 1 is online, 3 is away and 2 is busy; any other value, 0 included, shows
        // offline.
        if (presenceState == 1) {
            contactViewHolder.state.setBackgroundResource(android.R.drawable.presence_online);
        } else if (presenceState == 3) {
            contactViewHolder.state.setBackgroundResource(android.R.drawable.presence_away);
        } else if (presenceState == 2) {
            contactViewHolder.state.setBackgroundResource(android.R.drawable.presence_busy);
        } else {
            contactViewHolder.state.setBackgroundResource(android.R.drawable.presence_offline);
        }
        // A number found in the activity's static pendingImageNumbers set is loaded with the flag
        // true once and then removed, so later binds of that contact pass false.
        if (IMSPeopleSelectionActivity.pendingImageNumbers.contains(number)) {
            activity.imageLoader.loadImage(number, contactViewHolder.contactImage, true);
            IMSPeopleSelectionActivity.pendingImageNumbers.remove(number);
        } else {
            activity.imageLoader.loadImage(number, contactViewHolder.contactImage, false);
        }
        // The unread badge shows only for counts above 0.
        int unreadCount = MessageDatabase.getInstance(activity).getUnreadCount(number);
        if (unreadCount > 0) {
            contactViewHolder.notification.setVisibility(View.VISIBLE);
            contactViewHolder.notification.setText(String.valueOf(unreadCount));
        } else {
            contactViewHolder.notification.setVisibility(View.GONE);
        }
        // The click listener is replaced on each bind so a recycled row acts for the contact it
        // now shows.
        view.setOnClickListener(new ContactRowClickListener(this, contactViewHolder));
        // The checkbox state comes from selectedNumbers, not from whatever the recycled view last
        // showed.
        if (selectedNumbers.contains(number)) {
            contactViewHolder.checkBox.setChecked(true);
        } else {
            contactViewHolder.checkBox.setChecked(false);
        }
        contactViewHolder.checkBox.setOnCheckedChangeListener(new ContactCheckListener(this, number));
    }

    public final ArrayList getSelectedNumbers() {
        return selectedNumbers;
    }
}
