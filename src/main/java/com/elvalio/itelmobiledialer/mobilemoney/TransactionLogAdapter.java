/*
 * List adapter for the transfer history that mixes section header rows and transfer rows over one
 * cursor, using the section offsets and headers kept by SectionedCursorAdapter. View type 0 is a
 * transfer row and any other type is a header. Each inflated view carries a TransactionViewHolder
 * tagged with its type, and the holder's views are looked up again when a view of the other type
 * comes back for reuse. Transfer rows show the contact name or raw number, the time, a status
 * icon, a contact photo and the amount.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.topup.SectionedCursorAdapter;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.text.DateFormat;
import java.util.Date;

final class TransactionLogAdapter extends SectionedCursorAdapter {
	public TransactionLogAdapter(MoneyTransferReportFragment fragment, Cursor cursor, String sectionColumn) {
		super(cursor, sectionColumn);
		this.fragment = fragment;
	}
	
	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
        int itemViewType = getItemViewType(i);
        // With an empty cursor nothing is bound and the incoming view, which may be null, is
        // returned unchanged.
        if(cursor.getCount() > 0)
        {
            TransactionViewHolder holder;
            if(itemViewType == 0)
            {
                if(view == null)
                {
                    view = (fragment.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_items, null));
                    holder = new TransactionViewHolder();
                    holder.viewType = itemViewType;
                    holder.nameView = ((TextView)view.findViewById(R.id.pcl_name));
                    holder.typeIcon = ((ImageView)view.findViewById(R.id.pcl_type));
                    holder.numberView = (TextView)view.findViewById(R.id.pcl_number);
                    holder.textView = (TextView)view.findViewById(R.id.pcl_time);
                    holder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
                    holder.durationView = (TextView)view.findViewById(R.id.pcl_duration);
                    view.setTag(holder);
                } else
                {
                    holder = (TransactionViewHolder)view.getTag();
                    // A reused view may carry a holder of the other row type, so the holder is
                    // pointed at this layout's ids whenever its stored type differs.
                    if(holder.viewType != itemViewType)
                    {
                        holder.viewType = itemViewType;
                        holder.nameView = (TextView)view.findViewById(R.id.pcl_name);
                        holder.typeIcon = (ImageView)view.findViewById(R.id.pcl_type);
                        holder.numberView = (TextView)view.findViewById(R.id.pcl_number);
                        holder.textView = (TextView)view.findViewById(R.id.pcl_time);
                        holder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
                        holder.durationView = (TextView)view.findViewById(R.id.pcl_duration);
                    }
                }
                // sectionOffsets gives, per list position, the count of header rows above it;
                // subtracting it yields the cursor row, e.g. position 5 with 2 headers above reads
                // cursor row 3.
                cursor.moveToPosition(i - ((Integer)sectionOffsets.get(i)).intValue());
                String number = cursor.getString(cursor.getColumnIndex("number"));
                String amount = cursor.getString(cursor.getColumnIndex("amount"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                String contactName = ContactLookup.getContactName(fragment.getActivity(), number);
                // Without a contact name the number takes the name slot and the number line reads
                // unknown.
                if(contactName == null || contactName.equals(""))
                {
                	holder.nameView.setText(number);
                	holder.numberView.setText(R.string.unknown);
                } else
                {
                	holder.nameView.setText(contactName);
                	holder.numberView.setText(number);
                }
                // Shows the time only, in short style. The section header carries the grouping.
                holder.textView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
                // Status 1 shows success, 0 failure, and any other value pending.
                if(status == 1)
                {
                	holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_success);
                } else
                if(status == 0)
                {
                	holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_failure);
                } else
                {
                	holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_pending);
                }
                Uri imageUri = ContactLookup.getContactPhotoUri(fragment.getActivity(), number);
                // Without a contact photo uri the placeholder image is shown.
                if(imageUri == null)
                {
                	holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
                } else
                {
                	holder.contactImage.setImageURI(imageUri);
                }
                // The amount label string ends with its separator, so the raw amount string follows
                // it directly.
                holder.durationView.setText(fragment.getString(R.string.amount) + amount);
                // Kept on the holder so code holding the row's tag can find which transfer it
                // shows.
                holder.transactionId = cursor.getLong(cursor.getColumnIndex("transactionid"));
            } else
            {
                if(view == null)
                {
                    view = (fragment.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_header, null));
                    holder = new TransactionViewHolder();
                    holder.viewType = itemViewType;
                    holder.textView = (TextView)view.findViewById(R.id.pcl_header);
                    view.setTag(holder);
                } else
                {
                    holder = (TransactionViewHolder)view.getTag();
                    // Same reuse rule as transfer rows: re-point the header view when the holder
                    // was made for the other type.
                    if(holder.viewType != itemViewType)
                    {
                        holder.viewType = itemViewType;
                        holder.textView = (TextView)view.findViewById(R.id.pcl_header);
                    }
                }
                // sectionHeaders is keyed by list position, boxed as Integer, and gives the header
                // text for this row.
                holder.textView.setText((CharSequence)sectionHeaders.get(Integer.valueOf(i)));
            }
        }
        return view;
    }
	
	final MoneyTransferReportFragment fragment;
}
