/*
 * A SurfaceView showing a scrolling spectrum waterfall with a tuning marker, frequency scale and
 * level bar. Audio enters through setSample, which stores the block and raises the volatile
 * candraw flag; MySurfaceViewThread polls that flag, locks the surface canvas, calls draw and
 * sleeps 100 ms. draw runs an FFT of the latest block, normalises the magnitudes, shifts an
 * off-screen bitmap down one row through two direct byte buffers, paints the new spectrum into row
 * zero and composites everything. The drawing thread starts on whichever of resume and
 * surfaceCreated comes second. Touch drags move the marker, and the chosen frequency reaches
 * callers through setSample after the finger lifts.
 */
package com.drasavio.rtty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Waterfall extends SurfaceView implements SurfaceHolder.Callback {	
	private static final String TAG = "MyActivity";
	private boolean hasSurface;
	private SurfaceHolder holder;
	private MySurfaceViewThread mySurfaceViewThread;
	public short[] sample1 = new short[2048];
	public double[] sample2 = new double[2048];
	public double[] sample3 = new double[2048];
	public double[] out = new double[2048];
	public double[] out1 = new double[2048];
	/**
	 * Latest audio block for the FFT; setSample replaces it with the caller's own array.
	 */
	short[] sound = new short[1024];
	int frequency=0;
	Paint blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Bitmap bitmap;
	Bitmap scalebitmap;
	Canvas canvas1; 
	int pending = 0;
	int drawCount = 1;
	short mCanvasWidth = 0;
	int mCanvasHeight = 0;
	/**
	 * Pixel width of one FFT bin on screen, recomputed by drawLine each frame.
	 */
	float mStep = 2.0f;
	int frameCount = 0;
	int freq1=800;
	int [] maxbuffer = new int[350];
	float peak=0;
	int counter1=0;
	public int hor;
	long start =0;


	int locked=0; //0 - not locked; 1 - locked
	double lastb=0;
	double lastb1=0;

	int counter=0;
	

	
	int mCounter = 0;
	/**
	 * mBuffer holds the bitmap's pixels; mBuffer1 is one row longer so the same pixels can be
	 * written one row further down.
	 */
	ByteBuffer mBuffer;
	ByteBuffer mBuffer1 = null;
	Canvas scalecanvas;
	FFT rsfft;
	/**
	 * Set by setSample and cleared by the drawing thread; volatile so each thread sees the other's
	 * write.
	 */
	volatile boolean candraw = false;
	
	/**
	 * Frequency in Hz at the right edge, also the divisor for every frequency-to-pixel conversion.
	 */
	int mEndFrequency = 2500;
	int mFreq = 0;
	int mShift = 0;
	int mMarkerStep = 250;
	int mPegel =0;
	int mThreshold =0;
	int fftsiz = 1024;
	float mXposition;
	/**
	 * Percent of canvas width given to the level bar, and the left limit for dragging the marker.
	 */
	int mPegelWidth = 200;
	boolean autotune;
	

	public Waterfall(Context context) 
	{
		super(context);
		init();
	}
	
	public Waterfall(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}
	
	private void init()
	{
		//get the surface holder
		holder = getHolder();
		holder.addCallback(this);
		hasSurface = false;
		blackPaint = new Paint();
		blackPaint.setStyle(Paint.Style.FILL);
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStrokeWidth(1);
		blackPaint.setAntiAlias(false);
		blackPaint.setTextSize(25);
		blackPaint.setTypeface(Typeface.SERIF);
		rsfft = new FFT(fftsiz);
	}
	
	
	/**
	 * Thread objects cannot be restarted, so a new one is made here whenever pause has cleared the
	 * old one.
	 */
	public void resume() 
	{
        if ( mySurfaceViewThread == null )
        {
            mySurfaceViewThread = new MySurfaceViewThread();

            if ( hasSurface == true )
                mySurfaceViewThread.start();
        }
    }
	
	public void pause() 
	{
		if (mySurfaceViewThread != null) 
        {
			// Wait for the drawing thread to finish
			mySurfaceViewThread.requestExitAndWait();
			mySurfaceViewThread = null;
		}
	}
	
	class MySurfaceViewThread extends Thread 
	{
		private volatile boolean done = false;

		public MySurfaceViewThread() 
		{
			super();
		}
		
		@Override public void run() 
		{
			SurfaceHolder surfaceHolder = holder;

			while (!done) 
			{
				// candraw is cleared before drawing, so a block arriving mid-frame triggers one
				// more frame.
				if ( candraw == true ) 
				{
					candraw = false;
					Canvas canvas = surfaceHolder.lockCanvas();
					draw(canvas);
					
					try
					{
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
					catch (IllegalArgumentException iae)
					{
                    // during shutdown
					}
					// Limits the display to about ten frames a second.
					try { sleep(100); } catch (InterruptedException e) 
					{}
				} 
			}  
		}
		
		public void requestExitAndWait() 
		{
			// The loop checks the volatile flag on each pass; join then blocks until run returns.
			done =true;
			try 
			{
		     join();
			}
			catch (InterruptedException ex) 
			{ 
				// ignore
			}
		}  	
	}
	
	public void draw(Canvas canvas)
	{
		// Sizes everything lazily on the first frame the view has real dimensions.
		if(mCanvasWidth==0 || mCanvasHeight == 0) 
		{
			mCanvasHeight = this.getHeight();
			mCanvasWidth = (short) this.getWidth();
			
			if(mCanvasHeight>0 && mCanvasWidth>0)
			{
			// Number of bins up to mEndFrequency, in integer arithmetic: 2500·1024/4000 = 640, so
			// a 1280 px view gives mStep 2.0.
			float s = mEndFrequency * fftsiz / 4000;
	        mStep = mCanvasWidth / s;
			
	        bitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_4444);
	        canvas1 = new Canvas(bitmap);
	        scalebitmap = Bitmap.createBitmap(mCanvasWidth, 25 , Bitmap.Config.ARGB_4444);
	        scalecanvas = new Canvas(scalebitmap);
	        scalecanvas.drawRGB(00,00,00);
	        int size = bitmap.getRowBytes() * bitmap.getHeight();
	        mBuffer = ByteBuffer.allocateDirect(size);
	        mBuffer1 = ByteBuffer.allocateDirect(size + bitmap.getRowBytes());
	        // Integer maths: 800 Hz on a 1280 px view ending at 2500 Hz gives 800·1280/2500 = 409.
	        mXposition=mFreq * mCanvasWidth / mEndFrequency;
	        bitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_4444);
	        scalebitmap = Bitmap.createBitmap(mCanvasWidth, 25 , Bitmap.Config.ARGB_4444);
	        canvas1 = new Canvas(bitmap);
			}
		}
		
		// Until the buffers exist, nothing is drawn onto the locked canvas.
		if (canvas != null && bitmap != null && mBuffer != null && mBuffer1 != null)
		{
			//calc fft
			int i=0;
			rsfft.calc(sound,out);
			double average1=0;
			double average2=0;
			for (i=0;i<(fftsiz);i++)
			{
				out[i] = Math.abs(out[i]);
				average1 = average1+out[i];
			}
			// average1 is the mean magnitude; average2 below is the mean with each bin clipped to
			// average1, a floor less pulled up by strong peaks.
			average1 = average1 / fftsiz;
			for (i=0;i<fftsiz;i++)
			{
				if(out[i]>average1)
					average2 += average1;
				else
					average2 += out[i];
			}
			average2 = average2 / fftsiz;
			for (i=0;i<(fftsiz);i++)
				{
					// Scales so the floor maps to 10: bins [0,0,4,0] give average1 1, average2
					// 0.25, and the peak becomes 160. An all-zero block leaves average2 at 0, so
					// every value becomes NaN.
					out[i] = (out[i]/average2)*10;
				
				}
			
			int peg =(int)(Math.log(getMaxValue(sound,256))*40)-210;
			if(peg > 255)
				peg=255;
			     
			// scroll the waterfall down by one row
	        bitmap.copyPixelsToBuffer(mBuffer);
	        ((Buffer) mBuffer).rewind();
	        ((Buffer) mBuffer1).position(bitmap.getRowBytes());
	        // Writing the whole image at a one-row offset moves each row down one;
	        // copyPixelsFromBuffer reads only the image size, so the bottom row falls off.
	        mBuffer1.put(mBuffer);
	        ((Buffer) mBuffer).rewind();
	        ((Buffer) mBuffer1).rewind();
	        // Row zero keeps stale pixels here; drawLine repaints it next.
	        bitmap.copyPixelsFromBuffer(mBuffer1);
			drawLine(canvas1,out);  
		}
		else
			return;
				
			
		// Order matters: later layers (scale, marker, level bar) paint over the waterfall.
		canvas.drawColor(Color.rgb(00,00,00));
        canvas.drawBitmap(bitmap, 0, 0, blackPaint);
        
        drawScale(canvas,mEndFrequency,mMarkerStep);
        
        drawMarker(canvas,mXposition, 0, mShift);
        
        
        setPegel(mPegelWidth,mPegel,10,canvas);
		
		drawCount+=1;
		frameCount += 1;
	}
  	
	private Canvas drawMarker (Canvas c, float position, int state, int shiftfreq)
    {
        // Marker width in pixels: a 170 Hz shift on 1280 px ending at 2500 Hz gives 87 px.
        int shift = mCanvasWidth * shiftfreq / mEndFrequency;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mCanvasHeight/40);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setAlpha(100);
        // Red when locked is 0, green when 1, yellow otherwise.
        if(locked==0)
        	paint.setColor(Color.RED);
        else if(locked==1){
        	paint.setColor(Color.GREEN);
        }
        	else
        		paint.setColor(Color.YELLOW);
        // setColor replaces alpha too, so transparency is set again after the colour is chosen.
        paint.setAlpha(100);
        c.drawRect(position,0,position+shift,mCanvasHeight,paint);
        return c;
    }
	
	private Canvas drawLine(Canvas canvas1,double[] buf)
	{
		Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	tempPaint.setStyle(Paint.Style.STROKE);
    	tempPaint.setColor(Color.BLACK);
        tempPaint.setStrokeWidth(1);
         tempPaint.setAntiAlias(false);
        
         int s = mEndFrequency * fftsiz / 4000;
         mStep = mCanvasWidth / (float) s;
         
        // Bins 0 and 1 are skipped; each remaining bin becomes a one-pixel-high rectangle in row
        // zero.
        for (int freqx=2;freqx < s;freqx++)
        {
        	double r=0;
        	double c=0;
        	double b=0;
        	b=buf[freqx];
        	lastb = c;
        	lastb1 = lastb;
        	c = b / 2;
        	// Blue rises with the square root of the value, red and green linearly with half of
        	// it: value 10 gives (5,5,47), value 160 gives (80,80,about 190).
        	b =  Math.sqrt(b) * 15;
        	if(b<1)
        		b=1;
        	if(b>256)
        		b=255;
        	if(c<0)
        		c=0;
    		r=c;
    		// Values above 510 saturate to pure yellow (255,255,0).
    		if(c > 255)
        	{	c=255;
        		r=255;
        		b=0;
        	    }
        	tempPaint.setColor(Color.rgb((int)r, (int)c, (int)b));
        	
        	// The rectangle is mStep-1 wide, leaving a one-pixel gap between bins.
        	canvas1.drawRect(mStep*freqx, 0, mStep*(freqx)+mStep-1, 1, tempPaint);
        }

		return canvas1;
	}
	
	  private void drawScale(Canvas c, int stop, int step)
	    {
		  Paint tempPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
			    Paint paint = new Paint();
			    paint.setStyle(Paint.Style.FILL);
		        paint.setColor(Color.WHITE);
		        paint.setStrokeWidth(2);
		        paint.setAntiAlias(true);
		        paint.setTextSize(29);
		        paint.setTypeface(Typeface.MONOSPACE);
		        paint.setTextSize(scalecanvas.getWidth()/45f);
		        float shortline = mCanvasHeight/16f;
		        // Labels every step Hz from 0 up to just under stop-50; x is mCanvasWidth·f/stop
		        // in integer pixels.
		        for (int f=0;f<stop-50;f=f+step)
		        { 
		        	// Four-digit labels shift further left than shorter ones so the text sits
		        	// roughly over its tick.
		        	if(f<1000)
		        	c.drawText(Integer.toString(f),(mCanvasWidth*f/stop)-c.getWidth()/40f, mCanvasHeight-shortline-shortline/2, paint);
		        	else
		        		c.drawText(Integer.toString(f),(mCanvasWidth*f/stop)-c.getWidth()/32f, mCanvasHeight-shortline-shortline/2, paint);
		           
		        	// Short tick from the bottom edge, one sixteenth of the view tall.
		        	c.drawLine(mCanvasWidth*f/stop, mCanvasHeight, mCanvasWidth*f/stop, mCanvasHeight-shortline, paint);
		        	
		        }		        
	    }
	  
	  private void setPegel(int width, int level, int step, Canvas c)
	  {
		  Paint pegel = new Paint();
			pegel.setStyle(Paint.Style.FILL);
	        pegel.setColor(Color.GREEN);
	        pegel.setStrokeWidth(1);
	        pegel.setAntiAlias(false);
	        pegel.setTextSize(25);
	        pegel.setTypeface(Typeface.SERIF);
	        double height = mCanvasHeight;
	        // Bar width is width percent of the canvas; threshold is mThreshold percent of the
	        // height, as a y coordinate.
	        int i = (int)(mCanvasWidth*width/100f);
	        int threshold = (int)(mThreshold * mCanvasHeight/100f);
	        double unitheight = (mCanvasHeight)/step;
	        c.drawRect(0,0,i+2,mCanvasHeight,blackPaint);
	        while (height >=0)
	        {
	        	// Segments whose top is more than level pixels above the bottom are dimmed; lower
	        	// ones are bright. Segments with y above the threshold line are green, the rest
	        	// red.
	        	if (mCanvasHeight-height > level)
	        		if(height < threshold)
	        			pegel.setColor(Color.rgb(0, 100, 0));
	        		else
	        			pegel.setColor(Color.rgb(100, 0, 0));
	        	else if (height < threshold)
	        		pegel.setColor(Color.rgb(0, 255, 0));
	        		else
	        			pegel.setColor(Color.rgb(255, 0, 0));
	        	
	        	// Each segment fills three quarters of its slot, leaving a gap below it.
	        	c.drawRect(2, (int)height, i, (int)(height+unitheight - unitheight/4), pegel);
	        	height -= unitheight;
	        }  
	  }
	
	public void setLocked(int val)
	{
		locked = val;
	}
	
	public void setAutoTune(boolean val)
	{
		autotune =val;
	}
	
	public void setParameters(int freq,int shift,int endfrequency, int step, int pegel)
	{
		mFreq = freq;
		freq1 = freq;
		frequency = freq;
		mShift = shift;
		mEndFrequency = endfrequency;
		mMarkerStep = step;
		
		mPegelWidth = pegel;
		
		// Integer division: an endfrequency of 0 throws ArithmeticException. Before the view is
		// sized, mCanvasWidth is 0, so the marker sits at 0 until draw recomputes it.
		mXposition=mFreq * mCanvasWidth / mEndFrequency;
		

		        
	}
	
	public void setFrequency(int freq)
	{
		mFreq = freq;
		freq1 = freq;
		frequency = freq;
		mXposition=mFreq * mCanvasWidth / mEndFrequency;
	}
	
	public void setShift(int shift)
	{
		mShift = shift;
	}
	
	public void setMarkerStep(int step)
	{
		mMarkerStep = step;
	}
	
	public void setThreshold(int threshold)
	{
		
		
		mThreshold = threshold;
	}
	
	/**
	 * Returns freq1, which changes only on touch release or setter calls, so callers can poll the
	 * tuned frequency here.
	 */
	public int setSample(short[] audioinput,int pegel)
	{	
	    sound = audioinput;
	    mPegel = pegel;
		candraw = true;
		return freq1;
	}
	
	public int getFrequency()
	{
		return mFreq;
	}

	
	private int getMaxValue(short[] out2,int length) 
    {
		int i = 0;
		// Scans at most the first 3999 samples; out2 must hold at least one element.
		if(length > 3999)
			length=3999;
		
		double maxValue = out2[0];
        
	      for (i = 1; i < length; i++) 
	      {
	            if (out2[i] > maxValue) 
	            {
	                  maxValue = out2[i];
	            }
	      }
	      return (int)maxValue;
	}
	
	@Override public boolean onTouchEvent(MotionEvent event) 
    {
		switch (event.getAction()) 
        {
			case MotionEvent.ACTION_DOWN:
			break;
				
			case MotionEvent.ACTION_MOVE:
				// Drags are ignored under autotune and within 20 px of the top.
				if(!autotune&&event.getY()>20)
				{
					mXposition=event.getX();
					int i = (int)(mCanvasWidth * mPegelWidth/100f);
					if(mXposition<i)
						mXposition = i;
					// Right margin is 200/4000 of the width, 64 px on a 1280 px view.
					i = mCanvasWidth*200/4000;
					Log.v(TAG,"end "+i + " "+mCanvasWidth);
					if(mXposition>mCanvasWidth-i)
						mXposition=mCanvasWidth-i;
					
					// The marker follows the finger, but freq1 takes the new value only on
					// ACTION_UP.
					frequency = (int)(mEndFrequency*mXposition/mCanvasWidth);
				}
			break;

			case MotionEvent.ACTION_UP:
				freq1 = frequency;
			break;

    			default:
			break;
		}
 				
        return true;
    }
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
      hasSurface = true;
      if ( mySurfaceViewThread != null )
          mySurfaceViewThread.start();
}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
      hasSurface = false;
      // pause nulls the thread, so after the surface returns, drawing resumes only once resume is
      // called again.
      this.pause();
}
	
	
}
