/*
 * Produces 256-sample blocks of sine, rectified cosine or sine/cosine pairs at a requested
 * frequency, for an 8000 Hz rate and amplitude 30000. Every generator advances the one shared
 * `angle` field, so successive calls, even to different methods or at a new frequency, carry the
 * phase on without a jump. Each block method refills and returns the same array on every call, so
 * the next call overwrites what an earlier caller holds. generateSample gives one sample per call
 * and reuses the field `theta` until the frequency changes.
 */
package com.drasavio.rtty;

import android.util.Log;

class SignalGenerator
{
	private static final String TAG = "MyActivity";
	private float ampl = 30000F;
	private float rate = 8000F;
	private int nSamples = 256;
	short values[] = new short[nSamples];
	float valuescos[] = new float[nSamples];
	float valuesIQ[][];
	float lastfreq;
	float theta;
	int counter;
	float angle;

	SignalGenerator() 
	{
		valuesIQ = new float[2][nSamples];
		lastfreq = 0;
		theta=0;
		counter=0;
		angle=0;
		
	}
	
	public short[] generate(float freq)
	{
		counter=0;
		// Phase step per sample: 1000 Hz gives 2π·1000/8000 ≈ 0.785 rad, so 8 samples per cycle.
		float theta = (float)(2*Math.PI)*freq/rate;
		
		while(counter<nSamples)
		{
			values[counter]=(short)(ampl * (float)Math.sin(angle));
			angle += theta;
			if (angle >= 2 * Math.PI)
			{
				// One subtraction per step keeps angle below 2π only while freq is below the 8000
				// Hz rate.
				angle += -(2 * Math.PI);
			}
			counter++;	
			}
		
		return values;
		
	}
	
	public float[] generatecos(float freq)
	{
		counter = 0;
		float theta = (float)(2 * Math.PI) * freq / rate;
		
		while (counter < nSamples) 
		{
			// Math.abs folds negative half-cycles up, so every value lies between 0 and 30000.
			valuescos[counter] = Math.abs (ampl * (float)Math.cos(angle));
			angle += theta;
			if (angle >= 2 * Math.PI) 
			{
				angle += -(2 * Math.PI);
			}
			counter++;
			}
		
		return valuescos;
				
	}
	
	
	public float[][] generateIQ(float freq)
	{
		counter=0;
		float theta = (float)(2*Math.PI)*freq/rate;
		
		while(counter < nSamples)
		{
			if(counter > nSamples-1)
				Log.v(TAG," "+counter);
			valuesIQ[0][counter]=ampl * (float)Math.sin(angle);
			valuesIQ[1][counter]=ampl * (float)Math.cos(angle);

			angle += theta;

			if(angle >= 2 * Math.PI)
			{
				angle+= -(2* Math.PI);
			}
			counter++;
			}
			
		return valuesIQ;
		
	}
	
	public float generateSample(float freq)
	{
		// The step is recomputed only on an exact float change of frequency.
		if(freq!=this.lastfreq)
		{
			theta = (float)(2*Math.PI)*freq/rate;
			lastfreq=freq;
		}
		
		float value=ampl *(float)Math.sin(angle);
		angle += theta;

		if(angle >= 2 * Math.PI)
			angle+= -(2* Math.PI);
		
		return value;
	}
	

}
