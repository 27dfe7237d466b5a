package com.drasavio.rtty;

/**
 * Magnitude spectrum of n samples, zero-padded to 2n points, so at 8000 Hz the bins of n = 1024
 * are 8000 / 2048 Hz apart.
 */
public class FFT {
	int n;
	double[] re, im, cos, sin;

	public FFT(int n) {
		this.n = n;
		re = new double[2 * n];
		im = new double[2 * n];
		cos = new double[n];
		sin = new double[n];
		for (int k = 0; k < n; k++) {
			cos[k] = Math.cos(Math.PI * k / n);
			sin[k] = -Math.sin(Math.PI * k / n);
		}
	}

	/** Writes the magnitude of bin k to out[k] for k < n. */
	public void calc(short[] sound, double[] out) {
		int size = 2 * n;
		for (int i = 0; i < size; i++) {
			re[i] = i < n ? sound[i] : 0;
			im[i] = 0;
		}
		// bit-reversed order
		for (int i = 1, j = 0; i < size; i++) {
			int bit = size >> 1;
			for (; (j & bit) != 0; bit >>= 1) j ^= bit;
			j ^= bit;
			if (i < j) {
				double t = re[i]; re[i] = re[j]; re[j] = t;
			}
		}
		for (int len = 2; len <= size; len <<= 1) {
			int step = size / len;
			for (int i = 0; i < size; i += len) {
				for (int k = 0; k < len / 2; k++) {
					double wr = cos[k * step], wi = sin[k * step];
					int a = i + k, b = i + k + len / 2;
					double xr = re[b] * wr - im[b] * wi;
					double xi = re[b] * wi + im[b] * wr;
					re[b] = re[a] - xr;
					im[b] = im[a] - xi;
					re[a] += xr;
					im[a] += xi;
				}
			}
		}
		for (int k = 0; k < n; k++) out[k] = Math.hypot(re[k], im[k]);
	}
}
