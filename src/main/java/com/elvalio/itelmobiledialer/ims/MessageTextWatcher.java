/*
 * Only afterTextChanged acts. It sets all three buttons' visibility from the text length after
 * every edit, so emptying the field in any way brings the file and sound buttons back.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * With file transfer on, the send button shows while there is text, and the file and sound
 * buttons while there is none.
 */
final class MessageTextWatcher implements TextWatcher {
	final SendMessageActivity activity;

	MessageTextWatcher(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable text) {
		boolean empty = text.length() == 0;
		activity.sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
		// The file transfer button is looked up by id on every change instead of being held in a
		// field like the other two.
		activity.findViewById(R.id.button_filetransfer).setVisibility(empty ? View.VISIBLE : View.GONE);
		activity.soundButton.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count) {
	}
}
