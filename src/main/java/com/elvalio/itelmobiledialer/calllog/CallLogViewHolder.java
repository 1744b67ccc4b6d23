/*
 * Plain fields with no behaviour; the adapter sets them when binding a row and finds them again
 * through the row's tag.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one access-number call log row, kept as the row's tag by CallLogAdapter.
 */
final class CallLogViewHolder {
	/**
	 * Toggled by CallLogItemClickListener when a row is tapped in edit mode.
	 */
	CheckBox checkBox;
	LinearLayout logItem;
	boolean showHeader;
	TextView headerText;
	TextView nameView;
	ImageView typeIcon;
	TextView numberView;
	TextView timeText;
	ImageView contactImage;
	LinearLayout headerSpec;
	TextView durationText;
	long callId;
}
