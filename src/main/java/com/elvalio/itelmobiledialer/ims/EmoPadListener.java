/*
 * A single callback; id is a list index, and -1 when the item is not found.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Told by EmoPadFragment which emoticon was picked, by its index in SmileyParser.emoticons.
 */
public interface EmoPadListener {
	void onEmoticonSelected(int id);
}
