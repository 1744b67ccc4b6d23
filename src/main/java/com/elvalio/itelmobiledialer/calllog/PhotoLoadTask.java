/*
 * Sets the contact picture of one CallLogAdapter row, fetching the bitmap through ContactLookup
 * the first time a number is seen and reusing it from the adapter's imageCache afterwards.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.global_city.albatross.R;

final class PhotoLoadTask implements Runnable {
    final CallLogAdapter owner;
    private final String phoneNumber;
    private final CallLogViewHolder viewHolder;

    PhotoLoadTask(CallLogAdapter adapter, String phoneNumber, CallLogViewHolder viewholder)
    {
        this.owner = adapter;
        this.phoneNumber = phoneNumber;
        this.viewHolder = viewholder;
    }


    public final void run() {
        Bitmap bitmap;
        // Under containsKey a null photo is cached as well, so later rows with that number go
        // straight to the placeholder image.
        if (!owner.imageCache.containsKey(phoneNumber)) {
            bitmap = ContactLookup.getContactPhoto(owner.fragment.getActivity(), phoneNumber);
            owner.imageCache.put(phoneNumber, bitmap);
        } else {
            bitmap = (Bitmap) owner.imageCache.get(phoneNumber);
        }
        if (bitmap == null) {
            viewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            viewHolder.contactImage.setImageBitmap(bitmap);
        }
    }
}
