/*
 * Plain fields with no behaviour; CallLogAdapter2 sets them when binding and finds them again
 * through the row's tag.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one call log row, kept as the row's tag by CallLogAdapter2.
 */
final class CallLogViewHolder2
{
    /**
     * Toggled by ItemClickListener when a row is tapped in edit mode.
     */
    CheckBox selectBox;
    LinearLayout itemLayout;
    boolean showHeader;
    TextView headerView;
    TextView nameView;
    ImageView typeIcon;
    TextView numberView;
    TextView timeView;
    ImageView contactImage;
    LinearLayout headerSpec;
    TextView durationView;
    long callId;
}
