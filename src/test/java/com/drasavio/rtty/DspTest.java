/*
 * Checks the tone detector and the FFT peak search on synthetic data; tone() makes 256 samples at
 * 8000 Hz with amplitude 10000.
 */
package com.drasavio.rtty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DspTest {
	private static short[] tone(double frequency) {
		short[] s = new short[256];
		for (int i = 0; i < 256; i++) s[i] = (short) (10000 * Math.sin(2 * Math.PI * frequency * i / 8000));
		return s;
	}

	@Test
	public void goerzelHearsItsTone() {
		goerzel detector = new goerzel(1000, 256);
		assertTrue(detector.goerzelcalc(tone(1000)) > 10 * detector.goerzelcalc(tone(1500)));
		detector.newValue(1500, 256);
		assertTrue(detector.goerzelcalc(tone(1500)) > 10 * detector.goerzelcalc(tone(1000)));
	}

	@Test
	public void findPeakTakesStrongestBinInWindow() {
		double[] out = new double[1024];
		out[250] = 5;
		out[260] = 7;
		out[300] = 100; // outside 1000 Hz +- 50 Hz
		// Bins are 3.90625 Hz apart, so 950–1050 Hz spans bins 244 to 268. Bin 260 wins at
		// 1015.625 Hz, and all zeros give 0.
		assertEquals(260 * 3.90625f, new peak().findPeak(out, 1000, 100), 0.001);
		assertEquals(0, new peak().findPeak(new double[1024], 1000, 100), 0);
	}
}
