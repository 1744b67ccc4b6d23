/*
 * Sets the contact picture of one call-log row as a task posted from CallLogAdapter2.bindView,
 * fetching each number's bitmap once and reusing it from the adapter's photoCache.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.global_city.albatross.R;

final class AdapterPhotoLoadTask implements Runnable {
    final CallLogAdapter2 adapter;
    private final String number;
    private final CallLogViewHolder2 holder;

    AdapterPhotoLoadTask(CallLogAdapter2 adapter, String number, CallLogViewHolder2 viewholder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = viewholder;
    }

    public final void run() {
        Bitmap bitmap;
        // Because the test is containsKey, a number with no photo is stored as null, and later
        // rows with it go straight to the placeholder without another lookup.
        if (!adapter.photoCache.containsKey(number)) {
            bitmap = ContactLookup.getContactPhoto(adapter.fragment.getActivity(), number);
            adapter.photoCache.put(number, bitmap);
        } else {
            bitmap = (Bitmap) adapter.photoCache.get(number);
        }

        if (bitmap == null) {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.contactImage.setImageBitmap(bitmap);
        }
    }
}
