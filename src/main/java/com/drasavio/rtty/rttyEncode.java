/*
 * Turns a text buffer into frequency-shift keyed audio. start() launches a thread that fills
 * 256-sample blocks at 8000 Hz and writes them to an AudioTrack, changing tone at each bit
 * boundary. Bits come from getNewBit, which walks one seven-character code string per character.
 * When a string is used up, getNewBit asks getByte for the next one. getByte maps the buffered
 * text into table indices, inserts shift codes when switching between the chars and figs tables,
 * and reports progress through ReadyListener. Call setText, setFreq and setBluetooth before
 * start().
 */
package com.drasavio.rtty;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class rttyEncode {
	AudioTrack audioTrack;
	SignalGenerator sg;
	private ReadyListener readyListener;
	private static final String TAG = "MyActivity";
	private static final String TAG1 = "MyActivity1";
	/**
	 * getNewBit reads each entry one character per bit period. An entry's index matches the
	 * position of its character in chars or figs. Entries 29 and 30 are the codes getByte sends
	 * when changing table.
	 */
	String[] code = {
			"0110002", 	// A 0
			"0100112", 	// B 1
			"0011102", 	// C 2
			"0100102", 	// D 3
			"0100002", 	// E 4
			"0101102", 	// F 5
			"0010112", 	// G 6
			"0001012", 	// H 7
			"0011002", 	// I 8
			"0110102", 	// J 9
			"0111102", 	// K 10
			"0010012", 	// L 11
			"0001112", 	// M 12
			"0001102", 	// N 13
			"0000112", 	// O 14
			"0011012", 	// P 15
			"0111012", 	// Q 16
			"0010102", 	// R 17
			"0101002", 	// S 18
			"0000012", 	// T 19
			"0111002", 	// U 20
			"0011112", 	// V 21
			"0110012", 	// W 22
			"0101112", 	// X 23
			"0101012", 	// Y 24
			"0100012", 	// Z 25
			"0000102", 	// CR 26
			"0010002", 	// LF 27
			"0001002", 	// SP 28
			"0111112", 	// LS 29
			"0110112"};	// FS 30
	/**
	 * This table is searched first, so carriage return, line feed and space, which are in both
	 * tables, never cause a switch to figures.
	 */
	char[] chars = {
    		'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
    		'\r','\n',' ', (char)0,(char)255};
	/**
	 * A character listed twice resolves to its later index, because the lookup loop keeps the last
	 * match; the apostrophe therefore uses entry 18.
	 */
	char[] figs = {
    		'-','?',':','$','3','!','&','#','8','\'','(',')','.',',','9','0','1','4','\'','5','7',';','2','/','6','"',
    		'\r','\n',' ', (char)0,(char)255};
	
	boolean transmittingstarted = false;
	StringBuilder sb = new StringBuilder();
	int clength=0, counter=0;

	float frequency = 600;
	/**
	 * Starts equal to code[29], so the first code a new object sends is that shift code.
	 */
	String byt="0111112";
	/**
	 * bytecounter indexes the next character of sb. It advances only once a character is actually
	 * encoded, so a character that first needs a shift code is looked up again on the next call.
	 */
	int bitcounter=0,bytecounter=0;
	boolean fig=false;
	/**
	 * Bit periods still sent after stop() before the thread exits; init() sets it to 30.
	 */
	int stopcounter=70;
	boolean txfinished = true;
	float baudrate = 45.45f;
	int shift = 170;
	boolean reverse = false;
	boolean mBluetooth = false;
	
	public interface ReadyListener{
    	void ready(char asciichar, int bpos, boolean release);
    }
	
	rttyEncode(ReadyListener readyListener){
		this.readyListener  = readyListener;
	}
	
	/**
	 * Resets the text position but not bitcounter, byt, fig or counter, so the bit and table state
	 * carry over from the last transmission.
	 */
	public void init(){
		sb.delete(0, sb.length());
		bytecounter = 0;
		stopcounter = 30;
	}
	
	public void setText(CharSequence c){
		sb.delete(0, sb.length());
		sb.append(c);
		clength = c.length();
	}
	
	public void start(){
		transmittingstarted = true;
		txfinished = false;
		TransmitThread();
	}
	
	/**
	 * Output continues until stopcounter bit periods have passed.
	 */
	public void stop(){
		transmittingstarted = false;
	}
	
	public int getPos(){
		return bytecounter;
	}
	
	public void setBluetooth(boolean bt){
		mBluetooth = bt;
	}
	
	public void setFreq(float frequency, float baudrate, int shift, boolean reverse){
		this.reverse = reverse;
		this.baudrate = baudrate;
		this.shift = shift;
		this.frequency = frequency;
	}
	
	private void TransmitThread() {
		sg = new SignalGenerator();
		new Thread() { // inner class
			public void run() {
				float freq = 600;
				short buffer[] = new short[256];
				int startcounter=40, length;
				int minSize =AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT );
				if (mBluetooth){
					audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, 
							AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize,AudioTrack.MODE_STREAM);
				}else{
					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, 
							AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize,AudioTrack.MODE_STREAM);
				}
				Log.v(TAG, "bt "+mBluetooth);
				
		   		txfinished = false;
		   		try{
		   			audioTrack.play();
		   		}catch(Throwable t){}
		   		while(transmittingstarted || stopcounter>0){	
		   			// Samples per bit: 8000/45.45 truncates to 176, so each 256-sample block
		   			// crosses one or two bit boundaries.
		   			length = (int)(8000/baudrate);
			    	for (int i=0;i<256;i++){		
				    	// counter persists across blocks and runs; a new bit is picked only when
				    	// it equals length exactly.
				    	if (counter==length){
				    		if(transmittingstarted == true){
				    			// nothing to do
				    		} else {
				    			stopcounter--;
				    		}
				    		// While startcounter is above zero, getNewBit sends code[29] instead
				    		// of text. New codes are fetched at bits 8, 15, 22, 29 and 36, when
				    		// startcounter is 32 down to 4. Counting the initial byt, six such
				    		// codes go out before text starts at bit 43.
				    		startcounter--;
				    		if (startcounter<0){startcounter=0;}
				    		int bit = getNewBit(startcounter);
				    		// Reverse swaps the tones: normally '0' uses frequency, while '1' and
				    		// '2' use frequency+shift.
				    		if (bit == '0'){
				    			if (reverse == false){
				    				freq = frequency;
				    			} else {
				    				freq = frequency+shift;
				    			}
				    			counter = 0;
				    		} else if (bit == '1'){
				    			if (reverse == false){
				    				freq = frequency+shift;
				    			} else {
				    				freq = frequency;
				    			}
				    			counter = 0;
				    		} else if (bit == '2'){
				    			if (reverse == false){
				    				freq = frequency+shift;
				    			} else {
				    				freq = frequency;
				    			}
				    			// Starting at -length/2 holds the stop tone for 176 + 88 = 264
				    			// samples.
				    			counter = -length/2;
				    		}
				    	}
				    	
				    	buffer[i] = (short) sg.generateSample(freq);
				    	counter++;		    	
				    }
			    	try{
			    		// In stream mode this call blocks until the track takes the block, which
			    		// paces the loop to real time.
			    		audioTrack.write(buffer, 0, 256);
			    	}catch(Throwable t){}
				}
		   		// Set before the track is stopped and released.
		   		txfinished = true;
		   		try{
		   			if (audioTrack!=null){
		   				audioTrack.stop();
		   				audioTrack.release();
		   			}
		   		}catch(Throwable t){}
			}
		}.start();
    }
	
	public boolean isTxFinished(){
		return txfinished;
	}
	
	private char getNewBit(int counter){
		// Because of the post-increment, entering with 6 returns charAt(6). The next call sees 7 >
		// 6, resets bitcounter to 1, loads a new code and returns its charAt(0).
		if (bitcounter++ > byt.length()-1){
			bitcounter = 1;
			// This counter is the thread's startcounter, not the sample counter field.
			if (counter>0){
				byt = code[29];
			} else {
				byt = getByte();
			}
		}
		return byt.charAt(bitcounter-1);
	}
	
	public int getByteCounter(){
		return this.bytecounter;
	}
	
	private String getByte(){
		// 253 marks "not found", 254 marks "switch back to letters"
		char wert = (char)253;
		String temp;
		
		// Past the end of sb, code[29] is returned repeatedly until stop().
		if (bytecounter<sb.length()){
			char c = (sb.charAt(bytecounter));
			// Character 4 is reported with release true. It is in neither table, so it then takes
			// the not-found path and is skipped.
			if (c==(char)4){
				readyListener.ready((char)4, bytecounter, true);
			}
			for (int i = 0; i<chars.length;i++){
	    		if(c==chars[i]){
	    			wert = (char)i;
	    		}
	    	}
			if (wert == (char)253){
				for (int i = 0; i<figs.length;i++){
					if(c==figs[i]){
						wert = (char)i;
					}
				}
				if (wert == (char)253){
					// Do nothing
				} else {					
					// Entering figures sends code 30 without advancing bytecounter, so the same
					// character is encoded next call.
					if(fig==false){
						fig=true;
						wert = (char)30;
					}else{
						bytecounter++;
					}
				}
			} else {		
				if(fig==true){
					fig=false;
					wert = (char)254;
				}else{
					bytecounter++;	
				}
			}		
			if (wert == (char)254){
				wert = (char)29;
			} else if (wert == (char)253){
				// Characters found in neither table are dropped: the position advances and
				// code[29] is sent in their place.
				bytecounter++;
				wert = (char)29;
			} else if (wert == ' '){
				wert = (char)28;
			}
    		temp = code[wert];
    		// Shift codes are not reported as characters. The ready call with release false below
    		// runs on every fetch, including idle ones.
    		if (wert != (char)29&& wert != (char)30){
    			readyListener.ready(c, bytecounter, true);
    		}
    		
		} else { 
			temp = code[29]; // LS
		}
		readyListener.ready((char)0, bytecounter, false);
		return temp;
	}
	
	
}
