/*
 * An AsyncTaskLoader that builds an in-memory cursor off the main thread, one row per number in
 * the fragment's numbers, using ContactLookup and MessageDatabase.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.util.ContactLookup;

/**
 * Loads the members of the dialog's group, each with its contact name and presence.
 */
final class GroupMembersLoader extends AsyncTaskLoader {
	private final GroupMembersFragment fragment;

	GroupMembersLoader(GroupMembersFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public final Object loadInBackground() {
		// Copies the fragment's numbers when the load begins, so numbers added later show up only
		// on the next load.
		return membersCursor(getContext(), (String[]) fragment.numbers.toArray(new String[0]));
	}

	@Override
	protected final void onStartLoading() {
		// Loads again on every start and keeps no cached result, so each start queries contacts
		// and presence anew.
		forceLoad();
	}

	/** Rows _id, number, name (the contact's, else null), presencestate and presencenote. */
	static Cursor membersCursor(Context context, String[] numbers) {
		MessageDatabase db = MessageDatabase.getInstance(context);
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "number", "name", "presencestate", "presencenote" });
		// _id is the row index, so numbers {a, b} give rows 0 and 1; an empty array gives an empty
		// cursor.
		for (int i = 0; i < numbers.length; i++) {
			cursor.addRow(new Object[] { i, numbers[i], ContactLookup.getContactName(context, numbers[i]),
					db.getPresence(numbers[i]), db.getPresenceNote(numbers[i]) });
		}
		return cursor;
	}
}
