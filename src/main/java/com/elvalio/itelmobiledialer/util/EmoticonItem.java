/*
 * Holds one emoticon as three final public fields set once by the constructor: a drawable resource
 * id, the typed shortcut and its unicode text.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * One emoticon: its image, the typed shortcut and the unicode character it stands for.
 */
public final class EmoticonItem {

	public final int iconResId;
	public final String shortcut;
	public final String unicode;

	public EmoticonItem(int iconResId, String shortcut, String unicode) {
		this.iconResId = iconResId;
		this.shortcut = shortcut;
		this.unicode = unicode;
	}
}
