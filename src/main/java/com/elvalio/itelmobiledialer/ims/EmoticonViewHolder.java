/*
 * One emoticon cell's views: its shortcut text and its icon.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;
import android.widget.TextView;

final class EmoticonViewHolder {
	TextView shortcutText;
	ImageView iconView;
}
