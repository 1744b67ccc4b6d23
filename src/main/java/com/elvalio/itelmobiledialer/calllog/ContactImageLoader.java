/*
 * Runnable that VoipCallLogAdapter posts to set a row's contact photo. Each number is looked up
 * once and the result is stored in the adapter's imageCache, null included. A number without a
 * photo therefore skips later lookups and shows the no-image drawable.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.global_city.albatross.R;

final class ContactImageLoader implements Runnable {

	private final String number;
	private final VoipViewHolder holder;
	final VoipCallLogAdapter adapter;

	ContactImageLoader(VoipCallLogAdapter adapter, String number,
			VoipViewHolder voipViewHolder) {
		this.adapter = adapter;
		this.number = number;
		holder = voipViewHolder;
	}

	@Override
	public final void run() {
		Bitmap bmp;
		if (!adapter.imageCache.containsKey(number)) {
			bmp = ContactLookup.getContactPhoto(
					adapter.fragment.getActivity(), number);
			adapter.imageCache.put(number, bmp);
		} else {
			bmp = (Bitmap) adapter.imageCache.get(number);
		}

		if (bmp == null) {
			holder.contactImage
					.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			holder.contactImage.setImageBitmap(bmp);
		}
	}
}
