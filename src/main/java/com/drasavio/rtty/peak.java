/*
 * findPeak scans the FFT bins within range/2 Hz on either side of freq and returns the strongest
 * bin times the 3.90625 Hz bin width. For freq 1000 and range 200 it scans bins 230 to 280, and it
 * returns 0 when no bin is above zero.
 */
package com.drasavio.rtty;

public class peak {
	private static final String TAG1 = "MyActivity1";
	
	double FREQ_SCALE = 8000.0 / 2048;
	double SAMPLE_RATE =8000.0;
	int FFT_SIZE =2048;
	int maxbuffer[] = new int[100];

	float findPeak (double out[], int freq, int range)
	{
	float step = 3.90625f;
	int minfreq = (int) (freq/step - range/2.0f/step);
	int maxfreq = (int) (freq/step + range/2.0f/step);
	double max = 0;
	int peakfreq = 0;
	for (int i = minfreq; i<maxfreq; i++ )
			if ((out[i] > max))	
			    {
				max = out[i];
				peakfreq = i;							
			    }
	return peakfreq * step;
	}
	
}
