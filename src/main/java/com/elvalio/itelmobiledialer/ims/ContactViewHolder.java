/*
 * Plain fields with no logic; the code that binds a row fills them and reads them back from its
 * tag.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one people-picking row, kept as the row's tag.
 */
final class ContactViewHolder {
	TextView name;
	ImageView state;
	TextView status;
	TextView notification;
	ImageView contactImage;
	CheckBox checkBox;
}
