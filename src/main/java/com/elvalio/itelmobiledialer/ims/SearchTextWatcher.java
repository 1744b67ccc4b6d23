/*
 * Forwards each edit of the search field to the history fragment as a filter string. Only
 * afterTextChanged acts, because the filter needs only the finished text.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the history by the search field's text as it changes.
 */
final class SearchTextWatcher implements TextWatcher {
	private final IMSHistoryFragment fragment;

	SearchTextWatcher(IMSHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// This runs after every change, including clearing the field, so an empty string reaches
		// filterHistory as well.
		fragment.filterHistory(s.toString());
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
