/*
 * Checks DurationFormatter's duration styles on seconds counts, and checks that SmileyParser
 * attaches ImageSpans over emoticon shortcuts and emoji without changing the text.
 */
package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ImageSpan;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormattingTest {

    @Test
    public void durationFormats() {
        // 65 s is 1 min 5 s, shown as m:ss. 3725 s is 1 h 2 min 5 s, and an hour field is added
        // only when needed.
        assertEquals("1:05", DurationFormatter.formatDuration(65).toString());
        assertEquals("1:02:05", DurationFormatter.formatDuration(3725).toString());
        assertEquals("1 min 5 sec", DurationFormatter.formatDurationLong(65).toString());
        // In the long form, minutes are still shown as "0 min" once hours are present.
        assertEquals("1 hr 0 min 5 sec", DurationFormatter.formatDurationLong(3605).toString());
        assertEquals("00:01:05", DurationFormatter.formatVoipDuration(65).toString());
        // The VoIP form is always hh:mm:ss, and hours do not wrap at 24: 100000 s is 27 h 46 min
        // 40 s.
        assertEquals("27:46:40", DurationFormatter.formatVoipDuration(100000).toString());
        assertEquals("1m 05s", DurationFormatter.formatCallthroughDuration(65).toString());
        // The call-through form pads minutes and seconds to two digits, for example "1h 02m 05s".
        assertEquals("1h 02m 05s", DurationFormatter.formatCallthroughDuration(3725).toString());
        assertEquals("1;2;3", DurationFormatter.join(";", new String[] { "1", "2", "3" }));
    }

    @Test
    public void emoticonShortcutsAndCharactersBecomeImages() {
        CharSequence text = SmileyParser.parse(RuntimeEnvironment.getApplication(), "hi :) and :'( \uD83D\uDE09");
        Spanned spanned = (Spanned) text;
        ImageSpan[] spans = spanned.getSpans(0, text.length(), ImageSpan.class);
        assertEquals("hi :) and :'( \uD83D\uDE09", text.toString());
        // One span each for ":)", ":'(" and the trailing emoji, in text order.
        assertEquals(3, spans.length);
        assertEquals(3, spanned.getSpanStart(spans[0]));
        assertEquals(5, spanned.getSpanEnd(spans[0]));
        assertEquals(10, spanned.getSpanStart(spans[1]));
        assertEquals(13, spanned.getSpanEnd(spans[1]));
        // The emoji is two UTF-16 chars, a surrogate pair, so its span covers 14 to 16.
        assertEquals(14, spanned.getSpanStart(spans[2]));
        assertEquals(16, spanned.getSpanEnd(spans[2]));

        Spanned plain = (Spanned) SmileyParser.getSmiledText(RuntimeEnvironment.getApplication(), "no faces : ) here");
        // ": )" with a space is not a shortcut, so no span is added.
        assertEquals(0, plain.getSpans(0, plain.length(), ImageSpan.class).length);
        // Null input gives empty text rather than an exception.
        assertEquals("", SmileyParser.parse(RuntimeEnvironment.getApplication(), null).toString());
    }
}
