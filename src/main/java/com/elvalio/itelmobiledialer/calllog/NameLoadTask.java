/*
 * Fills the name and number views of one CallLogAdapter row, getting the contact name through
 * ContactLookup once per number and keeping it in the adapter's nameCache. When no name is found,
 * the number takes the name line and the unknown label takes the number line.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.global_city.albatross.R;

final class NameLoadTask implements Runnable {
    final CallLogAdapter owner;
    private final String phoneNumber;
    private final CallLogViewHolder viewHolder;

    NameLoadTask(CallLogAdapter adapter, String phoneNumber, CallLogViewHolder viewholder)
    {
        this.owner = adapter;
        this.phoneNumber = phoneNumber;
        this.viewHolder = viewholder;
    }

    public final void run() {
        String name;
        // containsKey lets a cached null count as already looked up, so numbers without a contact
        // are not queried again.
        if (!owner.nameCache.containsKey(phoneNumber)) {
            name = ContactLookup.getDisplayName(owner.fragment.getActivity(), phoneNumber);
            owner.nameCache.put(phoneNumber, name);
        } else {
            name = (String) owner.nameCache.get(phoneNumber);
        }
        // An empty name is handled the same as null.
        if (name != null && !name.equals(""))
        {
            viewHolder.nameView.setText(name);
            viewHolder.numberView.setText(phoneNumber);
        } else {
            viewHolder.nameView.setText(phoneNumber);
            viewHolder.numberView.setText(owner.fragment.getString(R.string.unknown));
        }
    }
}
