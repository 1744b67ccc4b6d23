/*
 * Maps keypad indexes to ToneGenerator DTMF tones and plays each one for a fixed short time, using
 * a single generator created with the player.
 */
package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the keypad's DTMF tones: digits 0-9, 10 for star and 11 for hash.
 */
public final class DtmfTonePlayer {

	/**
	 * The array index is the key, so 10 maps to the star tone and 11 to the pound tone.
	 */
	private static final int[] TONES = { ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1,
			ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4,
			ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
			ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S,
			ToneGenerator.TONE_DTMF_P };

	private final ToneGenerator toneGenerator;

	public DtmfTonePlayer() {
		// Volume 80 on ToneGenerator's 0 to 100 scale, on the DTMF stream.
		toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
	}

	/** Keys outside 0-11 play nothing. */
	public void playTone(int key) {
		if (key >= 0 && key < TONES.length) {
			// Each tone lasts 150 milliseconds.
			toneGenerator.startTone(TONES[key], 150);
		}
	}
}
