/*
 * Fields only, set and read by the adapter. Besides the row's views, it keeps showHeader and
 * callId, which are data of the row currently bound.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one VoIP call log row, kept as the row's tag by VoipCallLogAdapter.
 */
final class VoipViewHolder {
	CheckBox checkBox;
	LinearLayout logItem;
	boolean showHeader;
	TextView headerText;
	TextView nameText;
	ImageView typeIcon;
	TextView numberText;
	TextView timeText;
	ImageView contactImage;
	LinearLayout headerSpec;
	TextView durationText;
	long callId;
}
