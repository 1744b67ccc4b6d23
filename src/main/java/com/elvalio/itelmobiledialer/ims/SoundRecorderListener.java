/*
 * The hosting activity implements this callback; SoundRecorderFragment casts its activity to it
 * when recording stops.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Told by SoundRecorderFragment where the recorded audio file is, or null when nothing was
 * recorded.
 */
public interface SoundRecorderListener {
	void onAudioRecorded(String fileLocation);
}
