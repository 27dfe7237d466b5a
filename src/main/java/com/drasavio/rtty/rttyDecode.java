/*
 * Demodulates RTTY (FSK Baudot) from blocks of 8 kHz samples. Two filter pairs pick out each tone,
 * and abs() rectifies it. filter3 and filter4 then smooth the result into two envelopes, which are
 * compared sample by sample. A bit clock that carries over between calls samples each bit near its
 * middle, and after the stop bit it reads five bits as a letters or figures character. newFreq
 * sets the tone filters and baud rate that decode depends on.
 */
package com.drasavio.rtty;

public class rttyDecode {
	private static final String TAG = "MyActivity";
	private static final String TAG1 = "MyActivity1";
	float freq = 0;
	int pegel=0;
	int order = 16;
	float bandwidth =70;
	boolean last;
	/**
	 * Entry i of code matches chars[i] in letters mode and figs[i] in figures mode.
	 */
	String[] code = new String[]{"11000", "10011", "01110" , "10010", "10000" , "10110" , 					 "01011", "00101" ,"01100", "11010", "11110" , "01001" ,"00111", "00110" ,
    		 "00011", "01101", "11101" , "01010" , "10100", "00001", "11100", "01111", "11001" ,"10111","10101","10001", "00010" , 				 "01000", "00100",	"11111" , "11011" };
    	char[] chars = new char[]{'A', 'B', 'C', 'D' , 'E', 'F', 'G', 'H' , 'I' , 'J', 'K', 'L', 'M',
    			 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
    			 '\r', '\n' , ' ', '\0', (char) 255 };
    	char[] figs = new char[]{'-' , '?', ':', '$' , '3', '!', '&', '#' , '8', '\'',
    			              '(', ')', '.', ',', '9', '0' , '1', '4', '\'' 			, '5', '7', ';' , '2', '/', '6', '"',
    			              '\r', '\n' , ' ', '\0', (char) 255 };
    	char mychar = '\0';

    	ChebFilter filter = new ChebFilter(800 ,0, 10, 8000);
    	ChebFilter filter2 = new ChebFilter(600 ,1, 10, 8000);
    	ChebFilter filterL = new ChebFilter(800 ,0, 10, 8000);
    	ChebFilter filter2L = new ChebFilter(600 , 1, 10, 8000);
    	//----filter----
    
    	ChebFilter filter3 = new ChebFilter(bandwidth,0,order,8000);	
    	ChebFilter filter4 = new ChebFilter(bandwidth ,0, order, 8000);

    	//----filter----
    	short buffer[] = new short[256];
    	short bufferL[] = new short[512];
    	short bufferH[] = new short[512];
    	short buffer1L[] = new short[512];
    	short buffer1H[] = new short[512];
    	
    	short mpbuffer[] = new short[256];
    	short mpbuffer1[] = new short[256];
    	short mpbuffer2[] = new short[256];
    	
    	int avgbuffer[] = new int[50];
    	int bitclk = 0;
    	String byt="";
    	boolean stopbit = false;
    	boolean fig = false;
    	int threshold = 2000;
    	int temp = 0;
    	float baudrate=45.45f;
        boolean reverse = false;
    	AGC agcL = new AGC(10, 50);
    	AGC agcH = new AGC(10, 50);
	
public rttyDecode (int init){
	}

public int getFreq(){
	
    return 0;
}	

public char decode(short buffer[]){
	mychar = '\0';
	
	buffer1L = filter.calcFilter(buffer); // lower freq
	buffer1L = filter2.calcFilter(buffer1L); // lower freq
	buffer1H = filterL.calcFilter(buffer); // higher freq
	buffer1H = filter2L.calcFilter(buffer1H); // higher freq

	// The loop always handles 256 samples, so the buffer passed in and each filter output must
	// hold at least that many.
	for (int j = 0; j < 256; j++){
		bufferL[j] = (short)Math.abs(buffer1H[j]);
		bufferH[j] = (short)Math.abs(buffer1L[j]);
	}
	
	// reverse swaps which envelope counts as 0, which inverts every bit.
	if(!reverse)
	{
		mpbuffer = filter3.calcFilter(bufferL);
		mpbuffer1 = filter4.calcFilter(bufferH);
	}
	else
	{
		mpbuffer1 = filter3.calcFilter(bufferL);
		mpbuffer = filter4.calcFilter(bufferH);		
	}
	// At 45.45 baud this gives 8000/45.45 = 176 samples per bit.
	int samples = (int) (8000 / baudrate);
	for(int j = 0; j<256;j++){
    bitclk++;

    // sample the bit in the middle of each bit period
    if (((bitclk + samples/2)%samples == 0) && (bitclk > (samples))){
    		
    		if (mpbuffer[j] < mpbuffer1[j]) // value is 0 
    			byt  = byt + "0";
    		else // typ 1
    			byt  = byt + "1";
			// The first sample falls at bitclk 264, the middle of the first data bit after the
			// start edge, where (264+88)/176 = 2. The sixth sample, at 1144, gives 7, which sets
			// stopbit.
			if(((bitclk + samples/2)/samples) > 6) stopbit = true;
			else stopbit = false;
			
			// temp is the sum of the last 20 mid-bit envelope averages. Only samples past index 50
			// of the block add to it.
			if( j > 50) {
			System.arraycopy(avgbuffer, 1, avgbuffer, 0, 19);//shift left
			avgbuffer[19] = (mpbuffer[j]+ mpbuffer1[j])/2;
			temp =0;
			for (int i = 0; i<20; i++)
				temp += avgbuffer[i];
			}
    	}
		// Once stopbit is set, the first 0-level sample is taken as the next start edge. It resets
		// the clock and keeps the first five of the six bits read.
		if ((mpbuffer[j] < mpbuffer1[j]) && stopbit)	{
			bitclk = 0;
			byt = byt.substring(0, 5);

			// The shift codes only switch tables for the characters that follow and produce no
			// character themselves.
			if (byt.equals("11011")){	
				fig = true;
			}
			else if(byt.equals("11111")){	
				fig = false;
			}
			else {
			for(int i =0; i< code.length; i++){
				if(code[i].equals(byt)){
					if(fig==false){
						mychar = chars[i];
					}
					else

						mychar = figs[i];
				}
				}
			}
			byt="";
			stopbit = false;
		}
		
	}
    pegel = temp/50;
    // A weak signal clears the decoded character, so noise prints nothing.
    if (temp  < threshold)
    {
    	mychar = '\0';	
    }
	return mychar;
}
	
public void setThreshold(int thres)
{	threshold = thres*50;	}

public short[] getamp(){		return mpbuffer;	}
public short[] getamp1(){		return mpbuffer1;	}
public short[] getamp2(){		return mpbuffer2;	}

public int getPegelValue()
{
	return pegel;
}

public void newFreq(float newfreq, int shift, float baud, boolean rev){
	reverse=rev;
	baudrate=baud;
	int order = 16;
	freq = newfreq;
	// For a 170 Hz shift, width is 42, so for a tone at 1000 the lower pair is set at 958 and 1042
	// and the upper pair at 1128 and 1212.
	int width = shift/4;
	if (shift == 85) width = 30; // fixed filter width for 85 Hz shift
	filter2.newValue(newfreq-width,1,order,8000);//order 16
	filter.newValue(newfreq+width,0,order,8000);//order 16
	filter2L.newValue(shift+newfreq-width,1,order,8000);//order 16
	filterL.newValue(shift+newfreq+width,0,order,8000);//order 16
	
	// The envelope smoothing cutoff is 1.5 times the baud rate, about 68 Hz at 45.45 baud.
	filter3.newValue(1.5f*baudrate,0,16,8000);	
    filter4.newValue(1.5f*baudrate,0,16,8000);	
	
}

}
