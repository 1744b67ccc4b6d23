package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The child views of one report row or header; viewType tells which of the two it was built for.
 */
final class TransactionViewHolder {
	/**
	 * Tells whether the holder was built for a row or a header, so a view is reused only for its
	 * own kind.
	 */
	int viewType;
	TextView nameView, numberView, textView, durationView;
	ImageView typeIcon, contactImage;
	/**
	 * The id of the transfer the row shows.
	 */
	long transactionId;
}
