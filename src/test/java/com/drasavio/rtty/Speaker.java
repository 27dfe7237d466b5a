package com.drasavio.rtty;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The speaker: AudioTrack.write(short[], ...) hands the samples on as little-endian bytes to
 * ShadowAudioTrack's listeners, at 8000 samples a second as a real speaker takes them.
 */
@Implements(AudioTrack.class)
public class Speaker extends ShadowAudioTrack {
	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		byte[] bytes = new byte[size * 2];
		for (int i = 0; i < size; i++) {
			bytes[2 * i] = (byte) data[offset + i];
			bytes[2 * i + 1] = (byte) (data[offset + i] >> 8);
		}
		try {
			Thread.sleep(size / 8);
		} catch (InterruptedException e) {
		}
		return native_write_byte(bytes, 0, bytes.length, format, blocking) / 2;
	}
}
