/*
 * Runnable that VoipCallLogAdapter posts to set a row's name and number text. Each result is
 * stored in the adapter's nameCache, so a number is resolved at most once per adapter, even when
 * no name is found.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.global_city.albatross.R;

final class ContactNameLoader implements Runnable {

	final VoipCallLogAdapter adapter;
	private final VoipViewHolder holder;
	private final String number;

	ContactNameLoader(VoipCallLogAdapter adapter, String number,
			VoipViewHolder voipViewHolder) {
		this.adapter = adapter;
		this.number = number;
		holder = voipViewHolder;
	}

	@Override
	public final void run() {
		boolean flag = adapter.nameCache.containsKey(number);
		String name;
		if (!flag) {
			name = ContactLookup.getContactName(
					adapter.fragment.getActivity(), number);
			adapter.nameCache.put(number, name);
		} else {
			name = (String) adapter.nameCache.get(number);
		}
		// With no name found, the number moves to the name line and the number line shows the
		// unknown label.
		if (name == null || name.equals("")) {
			holder.nameText.setText(number);
			holder.numberText.setText(adapter.fragment
					.getString(R.string.unknown));
		} else {
			holder.nameText.setText(name);
			holder.numberText.setText(number);
		}
	}
}
