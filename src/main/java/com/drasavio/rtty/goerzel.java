/*
 * A Goertzel single-tone detector: newValue sets the target frequency, for an 8000 Hz rate, and
 * the block length, and goerzelcalc runs the recurrence over that many samples and returns the
 * magnitude divided by 50.
 */
package com.drasavio.rtty;

public final class goerzel {
	
	double coeff;
	int blocksize=0;
	
	public goerzel(float frequency, int blocksize) 
	{	
		newValue(frequency,blocksize);
	}
	
	
	public void newValue(double frequency,int blocksize)
	{
		double omega;
		this.blocksize = blocksize;
				
		omega = (2*Math.PI*frequency)/8000; 
		coeff = 2*Math.cos(omega);
	}

	   public int goerzelcalc(short[] sound) 
	   {
		  double Q2 = 0;
		  double Q1 = 0;
	      double Q0 = 0;
	      
	      for(int i=0;i<blocksize;i++)
	      {
	         Q0 = ((coeff * Q1) - (Q2) + sound[i]);
	         Q2 = Q1;
	         Q1 = Q0;
	      }
	      
	      int amp = (int)(Math.sqrt(Q1*Q1 + Q2*Q2 - Q1*Q2*coeff)/50);
	      return amp;
	   }
}
