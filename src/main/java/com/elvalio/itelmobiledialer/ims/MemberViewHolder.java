/*
 * Holds fields only: a member row's views are found once and then reused through the view tag
 * instead of being looked up on every bind.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one group member row, kept as the row's tag.
 */
final class MemberViewHolder {
	TextView nameText;
	ImageView stateIcon;
	TextView statusText;
	ImageView contactImage;
	ImageButton callButton;
	ImageButton addToContactButton;
	ImageButton removeButton;
}
