/*
 * Each emoticon cell gets its own listener holding its item; a click goes from the adapter's owner
 * fragment up to the host activity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

import com.elvalio.itelmobiledialer.util.EmoticonItem;
import com.elvalio.itelmobiledialer.util.SmileyParser;

/**
 * Hands the clicked emoticon, by its index in SmileyParser.emoticons, to the activity.
 */
final class EmoticonClickListener implements View.OnClickListener {
	final EmoticonAdapter adapter;
	private final EmoticonItem item;

	EmoticonClickListener(EmoticonAdapter adapter, EmoticonItem item) {
		super();
		this.adapter = adapter;
		this.item = item;
	}

	/**
	 * The index comes from indexOf at click time, which relies on equals; an item missing from the
	 * list gives -1.
	 */
	@Override
	public final void onClick(View view) {
		((EmoPadListener) adapter.owner.getActivity()).onEmoticonSelected(SmileyParser.emoticons.indexOf(item));
	}
}
