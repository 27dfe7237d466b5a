package com.drasavio.rtty;

/**
 * Chebyshev type I low-pass (type 0) or high-pass (type 1) filter with 0.5 % passband ripple and
 * unity passband gain, built as a cascade of 2-pole sections. Each call filters one block of 256
 * samples; the state is kept between calls, so consecutive blocks are filtered as one stream.
 */
public class ChebFilter {
	private static final int BLOCK = 256;
	private static final double RIPPLE = 0.5;
	double[][] coeff;	// per section: a0, a1, a2, b1, b2
	double[][] state;	// per section: x1, x2, y1, y2
	short[] out = new short[BLOCK];

	public ChebFilter(float cutoffHz, int type, int poles, float sampleRate) {
		newValue(cutoffHz, type, poles, sampleRate);
	}

	public void newValue(float cutoffHz, int type, int poles, float sampleRate) {
		int sections = poles / 2;
		coeff = new double[sections][];
		state = new double[sections][4];
		double w = 2 * Math.PI * cutoffHz / sampleRate;
		double es = Math.sqrt(Math.pow(100 / (100 - RIPPLE), 2) - 1);
		double vx = Math.log(1 / es + Math.sqrt(1 / (es * es) + 1)) / poles;
		double kx = Math.cosh(Math.log(1 / es + Math.sqrt(1 / (es * es) - 1)) / poles);
		for (int p = 0; p < sections; p++) {
			// s-plane pole pair of the Chebyshev prototype
			double angle = Math.PI / (poles * 2) + p * Math.PI / poles;
			double rp = -Math.cos(angle) * Math.sinh(vx) / kx;
			double ip = Math.sin(angle) * Math.cosh(vx) / kx;
			// bilinear transform to a low-pass at 1 radian a sample
			double t = 2 * Math.tan(0.5);
			double m = rp * rp + ip * ip;
			double d = 4 - 4 * rp * t + m * t * t;
			double x0 = t * t / d, x1 = 2 * t * t / d, x2 = t * t / d;
			double y1 = (8 - 2 * m * t * t) / d, y2 = (-4 - 4 * rp * t - m * t * t) / d;
			// move the cutoff to w, as a low-pass or a high-pass
			double k = type == 1 ? -Math.cos(w / 2 + 0.5) / Math.cos(w / 2 - 0.5)
					: Math.sin(0.5 - w / 2) / Math.sin(0.5 + w / 2);
			d = 1 + y1 * k - y2 * k * k;
			double a0 = (x0 - x1 * k + x2 * k * k) / d;
			double a1 = (-2 * x0 * k + x1 + x1 * k * k - 2 * x2 * k) / d;
			double a2 = (x0 * k * k - x1 * k + x2) / d;
			double b1 = (2 * k + y1 + y1 * k * k - 2 * y2 * k) / d;
			double b2 = (-k * k - y1 * k + y2) / d;
			if (type == 1) {
				a1 = -a1;
				b1 = -b1;
			}
			// unity gain at 0 Hz (low-pass) or at half the sample rate (high-pass)
			double gain = type == 1 ? (a0 - a1 + a2) / (1 + b1 - b2) : (a0 + a1 + a2) / (1 - b1 - b2);
			coeff[p] = new double[] { a0 / gain, a1 / gain, a2 / gain, b1, b2 };
		}
	}

	public short[] calcFilter(short[] in) {
		for (int i = 0; i < BLOCK; i++) {
			double v = in[i];
			for (int p = 0; p < coeff.length; p++) {
				double[] c = coeff[p];
				double[] s = state[p];
				double y = c[0] * v + c[1] * s[0] + c[2] * s[1] + c[3] * s[2] + c[4] * s[3];
				s[1] = s[0];
				s[0] = v;
				s[3] = s[2];
				s[2] = y;
				v = y;
			}
			out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
		}
		return out;
	}
}
