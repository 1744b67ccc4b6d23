/*
 * A single callback; the host activity implements it to act on the picked option's number.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Told by FileTransferFragment which sharing option was picked: 0 photo, 1 video, 2 gallery, 3
 * file.
 */
public interface FileTransferListener {
	void onFileTransferOptionSelected(int id);
}
