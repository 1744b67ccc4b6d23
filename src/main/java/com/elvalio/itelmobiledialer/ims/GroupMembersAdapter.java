/*
 * Lists a group's members in a dialog. Each cursor row becomes one row showing a name or number, a
 * presence icon and note, a photo, and call, add-to-contacts and remove buttons. newView inflates
 * a row and caches its child views in a MemberViewHolder, and bindView fills that holder from the
 * current row. Some of what a row shows depends on state held by GroupMembersFragment: its canEdit
 * flag, its imageLoader and the static highlightedNumbers set.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.SmileyParser;
import com.elvalio.mobiledialer.global_city.albatross.R;

final class GroupMembersAdapter extends android.support.v4.widget.CursorAdapter {
    final GroupMembersFragment owner;
    public GroupMembersAdapter(GroupMembersFragment frag) {
	// Starts with no cursor and no auto-requery. Rows appear only once the fragment's loader hands
	// a cursor to swapCursor.
	super(frag.getActivity(), null, false);
	owner = frag;
    }
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
	LayoutInflater inflater = LayoutInflater.from(owner.getActivity());
	View view = inflater.inflate(R.layout.ims_group_members_options_row, parent,
		false);

	MemberViewHolder holder = new MemberViewHolder();
	holder.nameText = (TextView) view.findViewById(R.id.textViewContactName);
	holder.stateIcon = (ImageView) view.findViewById(R.id.state);
	holder.statusText = (TextView) view.findViewById(R.id.textViewContactStatus);
	holder.contactImage = (ImageView) view.findViewById(R.id.imageViewContactImage);
	holder.callButton = (ImageButton) view.findViewById(R.id.imageButtonCall);
	holder.addToContactButton = (ImageButton) view.findViewById(R.id.imageButtonAddToContact);
	holder.removeButton = (ImageButton) view.findViewById(R.id.imageButtonRemove);
	view.setTag(holder);
	return view;

    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
	MemberViewHolder holder = (MemberViewHolder) view.getTag();

	String number = cursor.getString(cursor.getColumnIndex("number"));
	String contactName = cursor.getString(cursor.getColumnIndex("name"));
	int presencestate = cursor.getInt(cursor.getColumnIndex("presencestate"));
	String presenceNote = cursor.getString(cursor.getColumnIndex("presencenote"));

	// A contact name that is null, empty or equal to the number counts as unsaved. In that case
	// the number is shown and the add-to-contacts button is offered.
	if (contactName == null || contactName.equals("")
		|| contactName.equals(number)) {
	    holder.nameText.setText(number);
	    holder.addToContactButton.setVisibility(View.VISIBLE);
	} else {
	    holder.nameText.setText(contactName);
	    holder.addToContactButton.setVisibility(View.GONE);
	}
	holder.statusText.setText(SmileyParser.getSmiledText(context, presenceNote));
	// Presence value 1 shows the online icon, 3 the away icon and 2 the busy icon. Any other
	// value, including 0, shows offline.
	if (presencestate == 1)
	    holder.stateIcon.setImageResource(android.R.drawable.presence_online);
	else if (presencestate == 3)
	    holder.stateIcon.setImageResource(android.R.drawable.presence_away);
	else if (presencestate == 2)
	    holder.stateIcon.setImageResource(android.R.drawable.presence_busy);
	else
	    holder.stateIcon.setImageResource(android.R.drawable.presence_offline);

	// A highlighted number is loaded with the flag true only once. It is removed from the shared
	// set right after, so later binds of the same number pass false.
	if (GroupMembersFragment.highlightedNumbers.contains(number)) {
	    owner.imageLoader.loadImage(number, holder.contactImage, true);
	    GroupMembersFragment.highlightedNumbers.remove(number);
	} else {
	    owner.imageLoader.loadImage(number, holder.contactImage, false);
	}

	// With a single member left, the remove button is hidden. The canEdit check below runs later
	// and hides it for non-editors, so either condition hides it.
	if (cursor.getCount() == 1)
	    holder.removeButton.setVisibility(View.GONE);
	else
	    holder.removeButton.setVisibility(View.VISIBLE);

	// Listeners are set again on every bind because a recycled row may have shown another member.
	holder.callButton.setOnClickListener(new CallClickListener(this, number));

	holder.addToContactButton.setOnClickListener(new AddContactClickListener(this, number));

	if (!owner.canEdit)
	    holder.removeButton.setVisibility(View.GONE);

	holder.removeButton.setOnClickListener(new RemoveMemberClickListener(this, number));
    }
}
