/*
 * Drives the receiver end to end under Robolectric. Synthetic FSK is played into a started main
 * activity, and its text view is checked for the message, once with the default squelch and once
 * with a high one. The waterfall view is fed a pure tone to check its spectrum peak and drawn
 * pixels, then touched to retune; the new tone must show in setSample's return value and in the
 * activity title. ChebFilter is judged by the RMS ratio of a tone after and before filtering, for
 * both modes, after retuning, across blocks and at full scale.
 */
package com.drasavio.rtty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
	/**
	 * Starts the activity, idles 300 ms before the signal and plays the samples. It returns
	 * whatever the main text view holds after playback plus a further 800 ms, and stops the
	 * activity first so each test starts fresh.
	 */
	private String receive(short[] signal) throws InterruptedException {
		ActivityController<rtty> controller = Radio.start();
		Radio.idle(300);
		Radio.play(signal);
		// the main thread is busy while the characters come in: each must still print once
		for (int i = 0; i < 2000 && !Radio.played(); i++) Thread.sleep(10);
		// The extra 800 ms gives the last characters time to reach the view after the samples run
		// out.
		Radio.idle(800);
		String text = ((TextView) controller.get().findViewById(R.id.TextView1)).getText().toString();
		Radio.stop(controller);
		return text;
	}

	@Test
	public void receivedTextAppears() throws InterruptedException {
		// Space 600 Hz and shift 170 Hz match the activity's default title (space 600, mark 770),
		// so the message decodes without retuning.
		String text = receive(Radio.fsk("CQ DE N0CALL 599 TEST", 600, 170, 1));
		assertTrue(text, text.contains("CQ DE N0CALL 599 TEST"));
	}

	@Test
	public void signalBelowSquelchPrintsNothing() throws InterruptedException {
		// The squelch of 5000 is stored, as a string, before the activity starts. The same signal
		// must then leave the view empty apart from whitespace.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("SQUELCH", "5000").commit();
		assertEquals("", receive(Radio.fsk("CQ DE N0CALL 599 TEST", 600, 170, 1)).trim());
	}

	/**
	 * Each generated sample is divided by three and narrowed to short.
	 */
	private static short[] tone(float frequency, int length) {
		SignalGenerator sg = new SignalGenerator();
		short[] s = new short[length];
		for (int i = 0; i < length; i++) s[i] = (short) (sg.generateSample(frequency) / 3);
		return s;
	}

	/**
	 * Returns the index of the largest value in out[from, to); on ties the lower index is kept.
	 */
	private static int peakBin(double[] out, int from, int to) {
		int peak = from;
		for (int i = from; i < to; i++) if (out[i] > out[peak]) peak = i;
		return peak;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void waterfallShowsToneAndTouchRetunes() {
		Waterfall standalone = new Waterfall(RuntimeEnvironment.getApplication());
		standalone.layout(0, 0, 640, 100);
		standalone.setParameters(600, 170, 2500, 250, 5);
		standalone.setSample(tone(1000, 1024), 0);
		standalone.draw(new Canvas(Bitmap.createBitmap(640, 100, Bitmap.Config.ARGB_8888)));
		// Bins 0 and 1 are left out of the search; a 1000 Hz tone must peak at bin 256.
		assertEquals(256, peakBin(standalone.out, 2, 1024));
		// With the third parameter halved from 2500 to 1250, the top row at column 513 must be
		// drawn strongly red.
		standalone.setParameters(600, 170, 1250, 250, 5);
		standalone.draw(new Canvas(Bitmap.createBitmap(640, 100, Bitmap.Config.ARGB_8888)));
		assertTrue(Color.red(standalone.bitmap.getPixel(513, 0)) > 200);

		ActivityController<rtty> controller = Radio.start();
		Waterfall waterfall = (Waterfall) controller.get().findViewById(R.id.View03);
		waterfall.layout(0, 0, 640, 100);
		waterfall.draw(new Canvas(Bitmap.createBitmap(640, 100, Bitmap.Config.ARGB_8888)));
		// A down and up at x = 256 with no move in between leave the space tone at 600, which
		// setSample returns.
		waterfall.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 256, 50, 0));
		waterfall.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 256, 50, 0));
		assertEquals(600, waterfall.setSample(new short[1024], 0));
		// Putting a move before the up does retune: x = 256 now gives 1000 Hz, and the title shows
		// mark = 1000 + 170 = 1170 Hz.
		waterfall.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 256, 50, 0));
		waterfall.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 256, 50, 0));
		assertEquals(1000, waterfall.setSample(new short[1024], 0));
		assertTrue(Radio.waitFor(() -> controller.get().getTitle().toString().startsWith("space: 1000Hz        mark: 1170Hz"), 3000));
		Radio.stop(controller);
	}

	private static double level(short[] s) {
		double sum = 0;
		// RMS over indices 100 to 255, 156 samples, so the first 100 samples of the block are not
		// measured.
		for (int i = 100; i < 256; i++) sum += (double) s[i] * s[i];
		return Math.sqrt(sum / 156);
	}

	/** The level of a tone after the filter, relative to its level before, in its second block. */
	private static double gain(ChebFilter filter, float frequency) {
		short[] in = tone(frequency, 512);
		// The filter runs over the whole tone first, so the second block is filtered with state
		// carried over from earlier samples.
		filter.calcFilter(in);
		short[] second = java.util.Arrays.copyOfRange(in, 256, 512);
		return level(filter.calcFilter(second).clone()) / level(second);
	}

	@Test
	public void chebFilterKeepsPassBandCutsStopBandAndCarriesState() {
		// Mode 0 with a 1000 Hz corner acts as a low-pass: 500 Hz passes within 3 % and 1300 Hz
		// drops below 1 %. Mode 1 mirrors this as a high-pass.
		assertEquals(1, gain(new ChebFilter(1000, 0, 16, 8000), 500), 0.03);
		assertTrue(gain(new ChebFilter(1000, 0, 16, 8000), 1300) < 0.01);
		assertEquals(1, gain(new ChebFilter(1000, 1, 16, 8000), 1500), 0.03);
		assertTrue(gain(new ChebFilter(1000, 1, 16, 8000), 700) < 0.01);
		ChebFilter retuned = new ChebFilter(800, 0, 10, 8000);
		// newValue turns the 800 Hz low-pass into a 300 Hz high-pass, so a 100 Hz tone must now be
		// cut.
		retuned.newValue(300, 1, 16, 8000);
		assertTrue(gain(retuned, 100) < 0.01);

		// an impulse still rings in the next block
		ChebFilter lowpass = new ChebFilter(100, 0, 16, 8000);
		short[] impulse = new short[256];
		impulse[0] = 30000;
		lowpass.calcFilter(impulse);
		short[] next = lowpass.calcFilter(new short[256]);
		assertTrue(level(next) > 10);

		// full-scale steps overshoot and saturate instead of wrapping round
		short[] step = new short[256];
		java.util.Arrays.fill(step, Short.MAX_VALUE);
		short[] out = new ChebFilter(1000, 0, 16, 8000).calcFilter(step);
		// Samples from index 20 on are checked, past the first rise of the step.
		for (int i = 20; i < 256; i++) assertTrue(out[i] > 20000);
	}
}
