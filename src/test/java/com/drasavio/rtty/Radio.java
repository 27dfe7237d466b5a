package com.drasavio.rtty;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The phone around the app in tests: the microphone (fed at 8000 samples a second, silence when
 * nothing is queued), the speaker's output, RTTY test signals and the main looper.
 */
class Radio {
	static short[] queued = new short[0];
	static int position;
	static volatile int reads;
	static final ByteArrayOutputStream speaker = new ByteArrayOutputStream();

	static final ShadowAudioRecord.AudioRecordSource microphone = new ShadowAudioRecord.AudioRecordSource() {
		@Override
		public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
			try {
				Thread.sleep(size / 8);
			} catch (InterruptedException e) {
			}
			synchronized (Radio.class) {
				for (int i = 0; i < size; i++) {
					buffer[offset + i] = position < queued.length ? queued[position++] : 0;
				}
			}
			reads++;
			return size;
		}
	};
	static final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
		synchronized (speaker) {
			speaker.write(data, 0, data.length);
		}
	};

	/** Robolectric resets its shadows after each test: plug the microphone and speaker in again. */
	static void connect() {
		ShadowAudioRecord.setSourceProvider(record -> microphone);
		ShadowAudioTrack.removeAudioDataListener(listener);
		ShadowAudioTrack.addAudioDataListener(listener);
		play(new short[0]);
		heard();
	}

	static synchronized void play(short[] samples) {
		queued = samples;
		position = 0;
	}

	static synchronized boolean played() {
		return position >= queued.length;
	}

	/** The speaker's samples so far, and clears them. */
	static short[] heard() {
		synchronized (speaker) {
			byte[] b = speaker.toByteArray();
			speaker.reset();
			short[] s = new short[b.length / 2];
			for (int i = 0; i < s.length; i++) s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
			return s;
		}
	}

	static ActivityController<rtty> start() {
		connect();
		return Robolectric.buildActivity(rtty.class).setup();
	}

	static void stop(ActivityController<?> controller) {
		controller.pause().stop().destroy();
		idle(100);
	}

	/** Runs the main looper for ms milliseconds of real time, while the app's threads run. */
	static void idle(long ms) {
		waitFor(() -> false, ms);
	}

	static boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		return false;
	}

	/**
	 * RTTY at 45.45 baud of text (letters, figures, space), frame by frame from rttyEncode's code
	 * table, with amplitude scaled by level (1 = full scale).
	 */
	static short[] fsk(String text, int space, int shift, float level) {
		rttyEncode table = new rttyEncode(null);
		StringBuilder symbols = new StringBuilder();
		for (int i = 0; i < 8; i++) symbols.append(table.code[29]);
		boolean fig = false;
		for (char c : text.toCharArray()) {
			int letter = new String(table.chars).indexOf(c);
			int figure = new String(table.figs).indexOf(c);
			if (letter >= 0 == fig) symbols.append(table.code[fig ? 29 : 30]);
			fig = letter < 0;
			symbols.append(table.code[letter >= 0 ? letter : figure]);
		}
		for (int i = 0; i < 8; i++) symbols.append(table.code[29]);
		SignalGenerator sg = new SignalGenerator();
		short[] out = new short[symbols.length() * 264];
		int n = 0;
		for (char s : symbols.toString().toCharArray()) {
			for (int i = 0; i < (s == '2' ? 264 : 176); i++) {
				out[n++] = (short) (level * sg.generateSample(s == '0' ? space : space + shift));
			}
		}
		return java.util.Arrays.copyOf(out, n);
	}

	/** Decodes samples with the app's rttyDecode. */
	static String decode(short[] samples, int space, int shift, float baud, boolean reverse) {
		rttyDecode decoder = new rttyDecode(20);
		decoder.newFreq(space, shift, baud, reverse);
		decoder.setThreshold(50);
		StringBuilder text = new StringBuilder();
		short[] block = new short[256];
		for (int i = 0; i + 256 <= samples.length; i += 256) {
			System.arraycopy(samples, i, block, 0, 256);
			char c = decoder.decode(block);
			if (c != 0) text.append(c);
		}
		return text.toString();
	}
}
