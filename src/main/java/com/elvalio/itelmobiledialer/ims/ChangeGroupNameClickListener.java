/*
 * One object is both the button's and the dialog's click listener: the button click builds the
 * dialog, and OK reads the text field that click made.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * Asks for the new group name in a dialog; OK with a name renames the group.
 */
final class ChangeGroupNameClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	final SendMessageActivity activity;
	/**
	 * Replaced on every button click and read by the OK handler, so OK reads the field of the
	 * dialog shown last.
	 */
	private EditText nameInput;

	ChangeGroupNameClickListener(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.toggleOptionsLayout();
		nameInput = new EditText(activity);
		// Prefilled with the current name, so OK with no edits renames the group to the same name.
		nameInput.setText(activity.groupName);
		new AlertDialog.Builder(activity).setTitle(R.string.chat_change_group_name).setView(nameInput)
				.setPositiveButton(R.string.ok_button, this).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Trimmed first, so a name of only spaces counts as empty and nothing happens; "  Team "
		// is sent as "Team".
		String name = nameInput.getText().toString().trim();
		if (name.length() > 0) {
			SendMessageActivity.changeGroupName(activity, name);
		}
	}
}
