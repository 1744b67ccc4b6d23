/*
 * Applies the text typed in the status note dialog to the fragment and persists it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK in the status note dialog: the edited note becomes the status text and is saved.
 */
final class StatusOkListener implements DialogInterface.OnClickListener {
	private final IMSStatusFragment fragment;
	private final EditText editText;

	StatusOkListener(IMSStatusFragment fragment, EditText editText) {
		this.fragment = fragment;
		this.editText = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The label is set before saveStatus runs, so the new note is already shown when saving
		// starts. An empty field gives an empty note.
		fragment.statusText.setText(editText.getText().toString());
		fragment.saveStatus();
	}
}
