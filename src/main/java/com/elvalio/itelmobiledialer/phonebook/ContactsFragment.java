/*
 * Lists contacts from a cursor that loadContacts supplies; subclasses override only that query.
 * The adapter shows the display name. A tap reads the tapped row's id, name and lookup key into a
 * bundle for the hosting activity. refreshContacts runs the query again and swaps in the new
 * cursor.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * The contacts page: every contact with a phone number, by name. A row opens its details.
 */
public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Created in onCreateView, so refreshContacts and onItemClick need the view to have been made
     * first.
     */
    private SimpleCursorAdapter adapter;

    /**
     * Rows need the columns _id, display_name and lookup.
     */
    Cursor loadContacts() {
        // Only contacts whose HAS_PHONE_NUMBER is 1 are returned, sorted by display name. Any
        // override must return the same three columns, because onItemClick looks them up by name.
        return getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY},
                ContactsContract.Contacts.HAS_PHONE_NUMBER + "=?", new String[] {"1"}, ContactsContract.Contacts.DISPLAY_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.phonebook_list, container, false);
        // Only DISPLAY_NAME is bound to the row's text1. Flags 0 means the adapter does not watch
        // the cursor, so changes show only through refreshContacts.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, loadContacts(),
                new String[] {ContactsContract.Contacts.DISPLAY_NAME}, new int[] {android.R.id.text1}, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    public final void refreshContacts() {
        // changeCursor closes the cursor it replaces.
        adapter.changeCursor(loadContacts());
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The list has no headers, so the click position is the cursor position.
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        Bundle bundle = new Bundle();
        // Columns are found by name, so this also works with the MatrixCursor of
        // SubscribedNumbersFragment, where _id can be -1 and lookup null.
        bundle.putString("name", cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        bundle.putLong("_id", cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
        bundle.putString("lookup", cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));
        ((ShowDetailsListener) getActivity()).showDetails(bundle);
    }
}
