/*
 * A holder with no logic: a row's views are looked up once, kept in the tag and read back on every
 * bind, so nothing calls findViewById again. The two sets of view fields serve two adapters, and
 * each fills only its own set.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one history row, kept as the row's tag, with the row's number and group id.
 */
final class HistoryViewHolder {
	TextView header;
	CheckBox checkBox;
	TextView nameView;
	ImageView typeIcon;
	TextView numberView;
	TextView timeView;
	ImageView contactImage;
	TextView durationText;
	TextView notificationView;
	LinearLayout contentLayout;
	LinearLayout headerLayout;
	String number;
	String groupId;
	// IMSHistoryAdapter2's names for its views
	TextView headerText;
	CheckBox selectBox;
	TextView nameText;
	TextView numberText;
	TextView timeText;
	TextView notificationText;
}
