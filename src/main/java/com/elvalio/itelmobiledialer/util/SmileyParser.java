/*
 * A static block fills the emoticon list and builds one regular expression from it that matches
 * any shortcut or unicode text. parse scans a text with that expression and covers each match with
 * an ImageSpan of the item's drawable, leaving the characters themselves unchanged.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.global_city.albatross.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoticon list, and the parser that shows each emoticon's shortcut or unicode character in
 * a text as its image.
 */
public final class SmileyParser {

	/**
	 * Public and mutable, but the pattern is built from its contents once, at class load, so
	 * changing the list later does not change what parse matches.
	 */
	public static final ArrayList<EmoticonItem> emoticons = new ArrayList<EmoticonItem>();
	private static final Pattern PATTERN;

	static {
		emoticons.add(new EmoticonItem(R.drawable.emo_smile, ":)", "\uD83D\uDE0A"));
		emoticons.add(new EmoticonItem(R.drawable.emo_sad, ":(", "\uD83D\uDE1E"));
		emoticons.add(new EmoticonItem(R.drawable.emo_wink, ";)", "\uD83D\uDE09"));
		emoticons.add(new EmoticonItem(R.drawable.emo_grin, ":D", "\uD83D\uDE00"));
		emoticons.add(new EmoticonItem(R.drawable.emo_tongue, ":P", "\uD83D\uDE1B"));
		emoticons.add(new EmoticonItem(R.drawable.emo_surprised, ":O", "\uD83D\uDE2E"));
		emoticons.add(new EmoticonItem(R.drawable.emo_cry, ":'(", "\uD83D\uDE22"));
		emoticons.add(new EmoticonItem(R.drawable.emo_heart, "<3", "\u2764"));
		StringBuilder sb = new StringBuilder();
		for (EmoticonItem item : emoticons) {
			// Each shortcut and unicode text is quoted so that characters such as ')' and '('
			// match literally. The alternatives run in list order, like \Q:)\E|\Q...\E|\Q:(\E, and
			// at each position the first alternative that matches wins.
			sb.append(sb.length() == 0 ? "" : "|").append(Pattern.quote(item.shortcut))
					.append('|').append(Pattern.quote(item.unicode));
		}
		PATTERN = Pattern.compile(sb.toString());
	}

	private SmileyParser() {
	}

	/** The text with every emoticon shortcut or character shown as its image; null reads as empty. */
	public static CharSequence parse(Context context, String text) {
		// A null text becomes empty and gives an empty result.
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		Matcher matcher = PATTERN.matcher(builder);
		while (matcher.find()) {
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image span.
			builder.setSpan(new ImageSpan(context, iconFor(matcher.group())), matcher.start(),
					matcher.end(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	public static CharSequence getSmiledText(Context context, String text) {
		return parse(context, text);
	}

	private static int iconFor(String match) {
		// The first item whose shortcut or unicode equals the matched text decides. Every match
		// comes from this same list, so parse's matches never reach the 0 fallback.
		for (EmoticonItem item : emoticons) {
			if (item.shortcut.equals(match) || item.unicode.equals(match)) {
				return item.iconResId;
			}
		}
		return 0;
	}
}
