/*
 * A holder with no logic: MessageAdapter.newView fills every field and bindView only reads them,
 * so a new field has to be added in both.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one message bubble, kept in the row's tag by MessageAdapter.
 */
final class MessageViewHelper {
	LinearLayout bubble;
	TextView sender;
	TextView text;
	ImageView thumbnail;
	TextView time;
	TextView status;
}
