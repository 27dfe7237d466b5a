package com.drasavio.rtty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class rtty extends Activity{
	private static final String TAG = "MyActivity";
	private static final int MACRO_REQUEST = 100;
	private static final int HELP=101;
	private static final int TX=102;
	private static final int OTHER=103;
            
	private dbHelper db;
        LinearLayout loglayout;
        LinearLayout rxlayout;
        LinearLayout waterfalllayout;
        ScrollView scrollview;
        private EditText txt;
        private TextView output1;
        
        private EditText a_call;
        private EditText a_rsts;
        private EditText a_name;
        private EditText a_freq;
        private EditText a_rstr;
        private EditText a_locator;
        private EditText a_qth;
        private EditText a_comment;
         
        private Button trxbutton;
        private Button clearbutton;
        private Button logbutton;
        private Button showlogButton;
        private Button macroButton1;
        private Button macroButton2;
        private Button macroButton3;
        private Button macroButton4;
        private Button macroButton5;
        private Button macroButton6;
        private Button macroButton7;
        private Button macroButton8;
        private Button macroButton9;
        private Button macroButton10;
        private WakeLock wl;
        private PowerManager pm;
        private final int SHOW_PREFERENCES = 100;
        private AudioManager audioManager;
        BluetoothAdapter mBluetoothAdapter;
        private int frequency=600;
        private int freq1=600;
        private int pos;
        private int oldpos;
        private float freq=622;
        Waterfall waterfall;
        private rttyDecode rttycoder;
        private AudioRecord audioRecord;
        private rttyEncode rttyencoder = new rttyEncode(new OnReadyListener());
        private int scount=0;
        private int threshold=100;
        long start=0;
        
        
        private int versioncheck=0;
        // macros
	private String t_call;
	private String t_rsts;
	private String t_name;
	private String t_freq;
	private String t_rstr;
	private String t_qth;
	private String t_comment;
	private String t_locator;
     	private String macro1;
     	private String macro2;
    	private String macro3;
    	private String macro4;
 	private String macro5;
    	private String macro6;
    	private String macro7;
    	private String macro8;
    	private String macro9;
    	private String macro10;
    	private String header1;
    	private String header2;
    	private String header3;
    	private String header4;
    	private String header5;
    	private String header6;
    	private String header7;
    	private String header8;
    	private String header9;
    	private String header10;
     	private boolean test=false;
     	private boolean utc=true;
     	private boolean istransmitting=false;
    	private boolean transmittingstarted=false;
    	private boolean screen=false;
    	private volatile boolean receivingstarted=false;
        private CharSequence selectedstring="";
        private String	fsize="3";
	private String h_call="";
	private String h_rcvd="";
	private String h_sent="";
	private String h_name="";
	private String m_call;
	private String m_name;
	private String m_age;
	private String m_qth;
	private String m_locator;
	private String m_email;
	private String m_homepage;
	private String m_radio;
	private String m_power;
	private String m_antenna;
	private String m_computer;
	private String m_interf;
	private String m_weather;
	private String m_temperature;
	private String m_version;
	private CharSequence oldedit;
	private String Version="DroidRTTY V1.23";
	private int version=122;
	Display display;
	@Override
	   public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        setContentView(R.layout.main);
	       
	        
	        waterfall=(Waterfall)findViewById(R.id.View03);
	        pm=(PowerManager) getSystemService(Context.POWER_SERVICE);
	       a_call=(EditText) findViewById(R.id.editcall);
	        a_rsts=(EditText) findViewById(R.id.editrsts);
	        a_name=(EditText) findViewById(R.id.editname);
	        a_freq=(EditText) findViewById(R.id.editfreq);
	        a_rstr=(EditText) findViewById(R.id.editrstr);
	        a_qth=(EditText) findViewById(R.id.editqth);
	        a_comment=(EditText) findViewById(R.id.editcomment);
	        a_locator=(EditText) findViewById(R.id.Editlocator);
	        loglayout=(LinearLayout) findViewById(R.id.loglayout);
	        rxlayout=(LinearLayout) findViewById(R.id.rxlayout);
	        waterfalllayout=(LinearLayout) findViewById(R.id.waterfalllayout);
	        scrollview=(ScrollView)findViewById(R.id.scrollView2);
		display=getWindowManager().getDefaultDisplay();
		dialogAlert=new DialogAlert(this,display.getWidth(),display.getHeight()); 

	    	output1=(TextView)this.findViewById(R.id.TextView1);
	    	db=new dbHelper(this);
	    	
	    	txt=(EditText)findViewById(R.id.textinput);
	    	txt.setText("");
	    	
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

	    	output1.setOnLongClickListener(new OnLongClickListener() {
		    public boolean onLongClick(View v) {
		       Intent i=new Intent(Intent.ACTION_SEND);
			   i.setType("text/plain");
			   i.putExtra(Intent.EXTRA_TEXT,output1.getText());
			   startActivity(Intent.createChooser(i,"Share"));
		        return true;
		    }
		});
	    	rxlayout.setOnLongClickListener(new OnLongClickListener() {
		    public boolean onLongClick(View v) {
		       Intent i=new Intent(Intent.ACTION_SEND);
			   i.setType("text/plain");
			   i.putExtra(Intent.EXTRA_TEXT,output1.getText());
			   startActivity(Intent.createChooser(i,"Share"));
		        return true;
		    }
		});

		InputFilter filter = new InputFilter() {
		    @Override
		    public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
			boolean match=false;
       			for (int i = start; i < end; i++) {
       				Log.v(TAG," "+source.charAt(i)+" "+(int)source.charAt(i));
       				for(int a=0;a<chars.length;a++){ 
       					if(source.charAt(i)==chars[a]) match=true;
       				}
       				if(!match) return "";
       			    
       			}
       			return null; 
		        
		    }
		};
		txt.setFilters(new InputFilter[] { filter });
	txtlistener = new TextWatcher () {
		        @Override
			public void afterTextChanged(Editable s) {
		            
		            if(s.length()>rttyencoder.bytecounter) rttyencoder.setText(s);
		            // text that was already sent cannot be deleted: restore it
		            if((s.length()<scount) && (rttyencoder.getByteCounter()>s.length())){
		            	txt.setText(oldedit);
		            	txt.setSelection(oldedit.length());
  					ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
					Spannable inputSpannable = txt.getText();
			            inputSpannable.setSpan(redSpan, 0, txt.length(), 0);
		            }
    		            keylock=false;	
		            
		        }

		        @Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    		keylock=true;
				scount=s.length();
		    		oldedit=s.toString();
		            
		        }

		        @Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		        }

		    };
		    
		txt.addTextChangedListener(txtlistener);
	    	a_call.setOnLongClickListener(new OnLongClickListener() {
		    public boolean onLongClick(View v) {
		       		a_call.setText(selectedstring);
		        return true;
		    }
		});
	    	a_rstr.setOnLongClickListener(new OnLongClickListener() {
		    public boolean onLongClick(View v) {
				a_rstr.setText(selectedstring);
		        return true;
		    }
		});
	    	a_qth.setOnLongClickListener(new OnLongClickListener() {
		    public boolean onLongClick(View v) {
				a_qth.setText(selectedstring);
		        return true;
		    }
		});
	    	a_name.setOnLongClickListener(new OnLongClickListener() {
		    public boolean onLongClick(View v) {
				a_name.setText(selectedstring);
		        return true;
		    }
		});
	    	a_rsts.setOnLongClickListener(new OnLongClickListener() {
		    public boolean onLongClick(View v) {
				a_rsts.setText(selectedstring);
		        return true;
		    }
		});
	    	a_comment.setOnLongClickListener(new OnLongClickListener() {
		    public boolean onLongClick(View v) {
				a_comment.setText(selectedstring);
		        return true;
		    }
		});
	    	a_locator.setOnLongClickListener(new OnLongClickListener() {
		    public boolean onLongClick(View v) {
				a_locator.setText(selectedstring);
		        return true;
		    }
		});
		
		output1.setOnTouchListener(new OnTouchListener() {
		    @Override
			public boolean onTouch(View v, MotionEvent event) {
		        start=SystemClock.elapsedRealtime();
		        SpannableStringBuilder text=new SpannableStringBuilder(output1.getText().toString());
			StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
			StyleSpan normalSpan1 = new StyleSpan(Typeface.NORMAL);
			StyleSpan normalSpan2 = new StyleSpan(Typeface.NORMAL);
			
		        int a=0;
		        int b=-1;
		        int c=0;
		        int sy=output1.getScrollY();
		        TextView tv=(TextView)v;
		        Layout l=tv.getLayout();
		        int x=(int)event.getX();
		        int y=(int)event.getY();
		        int line=l.getLineForVertical(y+sy);
		        int pos=l.getOffsetForHorizontal(line, x);
		        if((output1.getText().length()>0) && (text.length()>0)){
		        	if (text.length()>pos){
		        		// select the word under the touch point (at most 20 characters each way)
		        		for(a=pos;a>=0;a--){
		        			if
		        			((text.charAt(a)==' ')||(text.charAt(a)=='\r')||(text.charAt(a)=='\n')||(a+20) <=pos){
		        				break;
		        			}
		        			b=a;
		        		}
		        		if(b==-1) b=pos;
		        		for(a=pos;a<text.length();a++){
		        			if
		        			((text.charAt(a)==' ')||(text.charAt(a)=='\r')||(text.charAt(a)=='\n')||(a-20) >=pos){
		        				break;
		        			}
		        			c=a;
		        		}
		        		if(c==0) c=pos;
		        		selectedstring=output1.getText();
		        		selectedstring=selectedstring.subSequence(b, c+1);
					text.setSpan(boldSpan,b,c+1,0);
					text.setSpan(normalSpan1, c+1, text.length(),0);
					text.setSpan(normalSpan2,0, b,0);
					output1.setText(text);
		        	}
		        }
		        return false;
		    }
	    });
	    
		trxbutton=(Button) findViewById(R.id.rxtxbutton);
		trxbutton.setOnClickListener(new OnClickListener() {		

	    		@Override
			public void onClick(View v) {
				if(!istransmitting){
					tx();
				}
				else
        			{
        				transmittingstarted=false;
        				rttyencoder.stop();
        				rx();
        			}
			}
	      });
		clearbutton=(Button) findViewById(R.id.button1);
		clearbutton.setOnClickListener(new OnClickListener() {		

        		@Override
			public void onClick(View v) {
				output1.setText("");
			}
	      });
		showlogButton=(Button) findViewById(R.id.button4);
		showlogButton.setOnClickListener(new OnClickListener() {		

        		@Override
			public void onClick(View v) {
        			 Intent myIntent = new Intent(rtty.this, log.class);
        			 startActivityForResult(myIntent, TX);
			}
	      });
		logbutton=(Button) findViewById(R.id.logbutton);
		logbutton.setOnClickListener(new OnClickListener() {		

    			@Override
			public void onClick(View v) {
    					long time=0;
					Calendar c = Calendar.getInstance();
					time=c.getTimeInMillis();
					if(utc){
						time-=c.getTimeZone().getOffset(c.getTimeInMillis());
						c.setTimeInMillis(time);
					}
      					String freq=a_freq.getText().toString();
					Float fr=frequency(freq);
					String band=band(fr);
 					if(band.length()<1) 
 					{
 						errorDialog(rtty.this,"please enter a valid frequency. Separate MHz and KHz with a dot . For example 14.070");
 					}
 					else if( a_call.getText().toString().length()<2)
 					{
 						errorDialog(rtty.this,"please enter a call");
 					}else
 					{
						db.addLog(a_call.getText().toString().toUpperCase(), a_rsts.getText().toString(), a_name.getText().toString(), fr, a_rstr.getText().toString(),
							a_qth.getText().toString(), time, time, a_comment.getText().toString(), "RTTY", band, "", a_locator.getText().toString(), "", "");
        					a_call.setText("");
        					a_rsts.setText("");
        					a_name.setText("");
        					a_freq.setText("");
        					a_rstr.setText("");
        					a_qth.setText("");
        					a_comment.setText("");
        					a_locator.setText("");
 					}
			}
	      });

		macroButton1=(Button) findViewById(R.id.m1);
		macroButton1.setOnClickListener(new OnClickListener() {		

        		@Override
			public void onClick(View v) {
        			if(istransmitting){
        				txt.append(macro1);
       				}
        			else if(macro1.length()>0 && macro1.charAt(0)==1){
            				tx();
        				txt.append(macro1.subSequence(1, macro1.length()));
			        }
			}
	      });
	      macroButton1.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View arg0) {
				Intent intent = new Intent().setClass(rtty.this, macro.class);
				intent.putExtra("id", "1");
	            startActivityForResult(intent, MACRO_REQUEST);
	            return true;
			}
		});
		macroButton2=(Button) findViewById(R.id.m2);
		macroButton2.setOnClickListener(new OnClickListener() {		

        		@Override
			public void onClick(View v) {
        			if(istransmitting) txt.append(macro2);
        			else if(macro2.length()>0 && macro2.charAt(0)==1){
            				tx();
        				txt.append(macro2.subSequence(1, macro2.length()));
			        }
			}
	      });
	      macroButton2.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View arg0) {
				Intent intent = new Intent().setClass(rtty.this, macro.class);
				intent.putExtra("id", "2");
	            startActivityForResult(intent, MACRO_REQUEST);
	            return true;
			}
		});
		macroButton3=(Button) findViewById(R.id.m3);
		macroButton3.setOnClickListener(new OnClickListener() {		

        		@Override
			public void onClick(View v) { 
        			if(istransmitting){
        				txt.append(macro3);
        			}else if(macro3.length()>0 && macro3.charAt(0)==1){
	            			tx();
        				txt.append(macro3.subSequence(1, macro3.length()));
		        	}
        		}
	      });
	      macroButton3.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View arg0) {
				Intent intent = new Intent().setClass(rtty.this, macro.class);
				intent.putExtra("id", "3");
	            startActivityForResult(intent, MACRO_REQUEST);
	            return true;
			}
		});
		macroButton4=(Button) findViewById(R.id.m4);
		macroButton4.setOnClickListener(new OnClickListener() {		

        		@Override
			public void onClick(View v) {
        			if(istransmitting){
        				txt.append(macro4);
        			}else if(macro4.length()>0 && macro4.charAt(0)==1){
            				tx();
        				txt.append(macro4.subSequence(1, macro4.length()));
			        }
			}
	      });
	      macroButton4.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View arg0) {
				Intent intent = new Intent().setClass(rtty.this, macro.class);
				intent.putExtra("id", "4");
	            startActivityForResult(intent, MACRO_REQUEST);
	            return true;
			}
		});
		macroButton5=(Button) findViewById(R.id.m5);
		macroButton5.setOnClickListener(new OnClickListener() {		

        		@Override
			public void onClick(View v) {
        			if(istransmitting){
        				txt.append(macro5);
       				}else if(macro5.length()>0 && macro5.charAt(0)==1){
            				tx();
        				txt.append(macro5.subSequence(1, macro5.length()));
			        }
			}
	      });
	      macroButton5.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View arg0) {
				Intent intent = new Intent().setClass(rtty.this, macro.class);
				intent.putExtra("id", "5");
	            startActivityForResult(intent, MACRO_REQUEST);
	            return true;
			}
		});
		macroButton6=(Button) findViewById(R.id.m6);
		macroButton6.setOnClickListener(new OnClickListener() {		

        		@Override
			public void onClick(View v) {
        			if(istransmitting){
        				txt.append(macro6);
       				}else if(macro6.length()>0 && macro6.charAt(0)==1){
            				tx();
        				txt.append(macro6.subSequence(1, macro6.length()));
				}
			}
	      });
	      macroButton6.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View arg0) {
				Intent intent = new Intent().setClass(rtty.this, macro.class);
				intent.putExtra("id", "6");
	            startActivityForResult(intent, MACRO_REQUEST);
	            return true;
			}
		});
		macroButton7=(Button) findViewById(R.id.m7);
		macroButton7.setOnClickListener(new OnClickListener() {		

        		@Override
			public void onClick(View v) {
        			if(istransmitting){
        				txt.append(macro7);
       				}else if(macro7.length()>0 && macro7.charAt(0)==1){
            				tx();
        				txt.append(macro7.subSequence(1, macro7.length()));
        		}
			}
	      });
	      macroButton7.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View arg0) {
				Intent intent = new Intent().setClass(rtty.this, macro.class);
				intent.putExtra("id", "7");
	            startActivityForResult(intent, MACRO_REQUEST);
	            return true;
			}
		});
		macroButton8=(Button) findViewById(R.id.m8);
		macroButton8.setOnClickListener(new OnClickListener() {		

        		@Override
			public void onClick(View v) {
        			if(istransmitting){
					txt.append(macro8);
				}else if(macro8.length()>0 && macro8.charAt(0)==1){
		        		tx();
					txt.append(macro8.subSequence(1, macro8.length()));
        			}
			}
	      });
	      macroButton8.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View arg0) {
				Intent intent = new Intent().setClass(rtty.this, macro.class);
				intent.putExtra("id", "8");
	            startActivityForResult(intent, MACRO_REQUEST);
	            return true;
			}
		});
		macroButton9=(Button) findViewById(R.id.m9);
		macroButton9.setOnClickListener(new OnClickListener() {		

        		@Override
			public void onClick(View v) {
        			if(istransmitting){
        				txt.append(macro9);
       				} else if(macro9.length() > 0 && macro9.charAt(0)==1){
            				tx();
        				txt.append(macro9.subSequence(1, macro9.length()));
				}
			}
	      });
	      macroButton9.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View arg0) {
				Intent intent = new Intent().setClass(rtty.this, macro.class);
				intent.putExtra("id", "9");
	            startActivityForResult(intent, MACRO_REQUEST);
	            return true;
			}
		});
		
	   }
	   public void onBackPressed(){
		  
		   if(transmittingstarted){		
				rx();
		   }else{
			Toast msg=Toast.makeText(this, "please use menu -> exit to close program", Toast.LENGTH_SHORT);
		   	msg.setGravity(Gravity.CENTER,msg.getXOffset()/2,msg.getYOffset()/2);
			msg.show();
		   }
	   }
	   @Override
	   protected void onStop() {
		   super.onStop();
		   
	   }   
		@Override
		public void onResume() {
			super.onResume();
			updateFromPreferences();
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(mBluetoothAdapter!=null){
				if(mBluetoothAdapter.isEnabled() && bluetooth)
				{
					if(Double.valueOf(android.os.Build.VERSION.SDK)>=8.0)
					{
						audioManager.startBluetoothSco();
					}
					audioManager.setMode(AudioManager.MODE_CURRENT);
					audioManager.setBluetoothScoOn(true);
					audioManager.setSpeakerphoneOn(false);
				}else{
					bluetooth=false;
					audioManager.setMode(AudioManager.MODE_NORMAL);
					audioManager.setBluetoothScoOn(false);
					if(Double.valueOf(android.os.Build.VERSION.SDK)>=8.0)
					{
						audioManager.stopBluetoothSco();
					}
				}
			}
			wl.acquire();
 			a_call.setText(t_call);
 			a_rsts.setText(t_rsts);
 			a_name.setText(t_name);
 			a_freq.setText(t_freq);
 			a_rstr.setText(t_rstr);
 			a_qth.setText(t_qth);
 			a_comment.setText(t_comment);
 			a_locator.setText(t_locator);
 			rx();

		}
		boolean reverse;
		@Override
		public void onPause() {
			super.onPause();
			updatePreferences();
			if(mBluetoothAdapter != null && audioManager!=null && mBluetoothAdapter.isEnabled()){
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setBluetoothScoOn(false);
				if(Double.valueOf(android.os.Build.VERSION.SDK)>=8.0)
				{
					audioManager.stopBluetoothSco();
				}
			}

			receivingstarted=false;
			transmittingstarted=false;
			this.rttyencoder.stop();
			wl.release();
		}
		@Override
		public void onDestroy() {
		super.onDestroy();
			a_call.setText("");
			a_rsts.setText("599");
			a_name.setText("");
			a_freq.setText("");
			a_rstr.setText("599");
			a_qth.setText("");
			a_comment.setText("");
			output1.setText("");
 			t_call="";
 			t_rsts="";
 			t_name="";
 			t_freq="";
 			t_rstr="";
 			t_qth="";
 			t_comment="";
 			t_locator="";
			updatePreferences();
		
		}
		boolean bluetooth;
		
		/** this is the receiving thread */		
		private void ReceivingThread() {
		    Thread idThread = new Thread() {
		        @Override
		        public void run() {
		        	
		        	     int a=0;
		        	     int cnt=0;
		                 short[] buffer = new short[256];
		                 short[] buffer1=new short[1024];
		                 int samplefrequency = 8000;
		                 int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		                 int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		                 
		                 audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		                 
		                 rttycoder=new rttyDecode(20);
		                 rttycoder.newFreq(frequency,shift,baudrate,reverse);
		                 waterfall.setParameters(frequency, shift, 2500, 250, 5);
		                 rttycoder.setThreshold(threshold);
		                 
		     		try{
		     		// Create a new AudioRecord object to record the audio.
		     			int bufferSize = AudioRecord.getMinBufferSize(samplefrequency, channelConfiguration, audioEncoding);
		     			audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
		        	                samplefrequency, channelConfiguration,
		        	                audioEncoding, bufferSize*20);
		     			audioRecord.startRecording();
		     		} catch (Throwable t) {
		     			handler.sendEmptyMessage(0);
		             }
		                 while(receivingstarted)
		                 { 
		                	try
	                	 	{
		                 		audioRecord.read(buffer, 0, 256);
		                	} catch (Throwable t) {
			     			handler.sendEmptyMessage(0);
		                 	}
			    			System.arraycopy(buffer, 0, buffer1, (a)*256, 256);
		                 	// every fourth block the waterfall gets 1024 samples
		                 	if((a++)==3)
		                 	{
		                 		a=0;
		                 		freq1=(int)waterfall.setSample(buffer1,rttycoder.getPegelValue());
		                 	}
		               		if(freq1!=freq){
			         	  		Log.v(TAG,"freq "+freq+" "+freq1);
		               			freq=freq1;
			               		rttycoder.newFreq(freq1,shift,baudrate,reverse);
			               		waterfall.setShift(shift);
			               		sendHandlerMessage(1,rttycoder.getFreq());
			               		frequency=(int)freq;
			               	    rttyencoder.setFreq(frequency,baudrate,shift,reverse);
				    
		               		}
		               		char c=rttycoder.decode(buffer);
		               		for(int it=0;it<256;it+=32){
		               		if((cnt++)==(100)) 
		               		{
		               			sendHandlerMessage(1,rttycoder.getFreq()+15);
		               			cnt=0;
		               		}
		               		}
		                 	if(c!=0){
		                 		printChar(c);
		                 	}
		                 }
		     		    try{
		     			audioRecord.stop();
		     			audioRecord.release();
		     			   } catch (Throwable t) {
		     				handler.sendEmptyMessage(0);
		                     }
		        }
		    };
		    idThread.start();
		}

		protected void showAudioAlert(String title, String mymessage) {
		new AlertDialog.Builder(this)
		.setMessage(mymessage)
		.setTitle(title)
		.setCancelable(false)
		.setNeutralButton("Ok",
		 new DialogInterface.OnClickListener() {
		 public void onClick (DialogInterface dialog, int whichButton){
			finish();
		 }}
		)
		.show();
		
		}
		int shift=170;
		float baudrate=45.45f;
		private void sendHandlerMessage(int id,int freq)
		{
                    Message lmsg=new Message();
                    lmsg.arg1=freq;
                    lmsg.what=id;
                    handler.sendMessage(lmsg);
		}

		private volatile Handler handler = new Handler() {
	                @Override
	                public void handleMessage(Message msg) {
	                    super.handleMessage(msg);
				switch (msg.what)
				{
				case 0:
					showAudioAlert("ERROR","Audio device is used by another application. Please end the other application and restart DroidRTTY.");
					break;
				case 1:
					setTitle("space: "+Integer.toString(freq1)+"Hz        mark: "+Integer.toString(freq1+shift)+"Hz\t\tbaudrate: "+baudrate+"\t\tshift: "+shift+"Hz");
					break;
				case 2:
					transmittingstarted=false;
					rttyencoder.stop();
					break;
				case 4:
					// mark the characters sent so far
					pos=msg.arg1;
					inputText=txt.getText();
					int sel=txt.getSelectionEnd();
					if(oldpos!=pos && inputText.length()>0 && inputText.length()>=pos){
						if(pos>0) inputText.setSpan(highlightSpan, 0, pos, 0);
						txt.setText(inputText);
						if(sel<pos) txt.setSelection(pos); else txt.setSelection(sel);
						
					}
					if(sel < pos) txt.setSelection(pos); else txt.setSelection(sel);
					
					oldpos=pos;
					break;
				case 5:
					rx();
					break;
				case 6:
					char c = (char) msg.arg1;
				        if(c == '\u0004'){
	            				rx();
	        			}
					printChar(c);
					break;
				case 7:
					pos=msg.arg1;
					if(txt.getSelectionEnd() < pos) txt.setSelection(pos); else txt.setSelection(txt.getSelectionEnd());
					break;
				default:
				}
			}	
		};

		ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.RED);
		Spannable inputText;
		
		public static CharSequence setSpan(CharSequence text, int pos, CharacterStyle... styles){
			if(text.length()>0 && text.length()>pos){
				SpannableStringBuilder ssb = new SpannableStringBuilder(text);
				for (CharacterStyle s : styles) {
					ssb.setSpan(s, pos, pos+1, 0);
				}
				return ssb;
			}else{
				return text;
			}
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		private void printChar(char tmp){
			final char pendingChar = tmp;
			output1.post(new Runnable() {
				public void run() {
					if (pendingChar == '\b') {
						String old = output1.getText().toString();
						output1.setText(old.substring(0, output1.length() - 1));
					} else {
						output1.append(Character.toString(pendingChar));
					}
					
					// keep scrolling only when the view is already near the bottom
					int scr=output1.getHeight()-(scrollview.getScrollY()+scrollview.getHeight());
					if((scr < 70) && (scr>5))
					{
					 	scrollview.post(new Runnable()
					 	{
							public void run() {
						    		scrollview.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
				}
			});
		}
		
		char chars[]={'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','\r','\n',' ',(char)0,(char)255,'-','?',':','$','3','!','&','#','8','\'','(',')','.',',','9','0','1','4','\'','5','7',';','2','/','6','\"','\r','\n',' ',(char)0,(char)255,(char)1,(char)4};
		boolean keylock=false;
		InputMethodManager imm;
		TextWatcher txtlistener;
		private void updateFromPreferences(){
	  		Context context = getApplicationContext();
	  		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	        	frequency=pref.getInt("FREQUENCY",600);
	        	setTitle("Frequency: "+Integer.toString(freq1+31)+"Hz");
	        	ryry=pref.getBoolean("RYRY",false);
			waterfall.setFrequency(frequency);
			threshold=Integer.valueOf(pref.getString("SQUELCH","50"));
			waterfall.setThreshold(threshold);
	        	versioncheck=pref.getInt("VERSIONCHECK",0);
			screen=pref.getBoolean("SCREEN",false);
			reverse=pref.getBoolean("REVERSE",false);
			utc=pref.getBoolean("UTC",true);
			baudrate=Float.valueOf(pref.getString("BAUDRATE", "45.45f"));
			if(baudrate==45.45f) shift=170; else if(baudrate==50.0f) shift=450; else {baudrate=50.0f;shift=85;}
			if(screen) wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag"); else wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
			fsize=pref.getString("FSIZE","3");
			if(fsize.equals("1")){output1.setTextSize(10);txt.setTextSize(10);}
			else if(fsize.equals("2")) {output1.setTextSize(13);txt.setTextSize(13);}
			else if(fsize.equals("3")){output1.setTextSize(16);txt.setTextSize(16);}
			else if(fsize.equals("4")) {output1.setTextSize(20);txt.setTextSize(20);}
			else if(fsize.equals("5")){output1.setTextSize(25);txt.setTextSize(25);}
			bluetooth=pref.getBoolean("BLUETOOTH",false);
			rttyencoder.setBluetooth(bluetooth);
			updateMacroPreferences();
		
		}
		private void updateMacroPreferences(){
	  		Context context = getApplicationContext();
	        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	        	SharedPreferences.Editor editor = settings.edit();
	        	t_call=settings.getString("T_CALL","");
 			t_rsts=settings.getString("T_RSTS","599");
 			t_name=settings.getString("T_NAME","");
 			t_freq=settings.getString("T_FREQ","");
 			t_rstr=settings.getString("T_RSTR","599");
 			t_qth=settings.getString("T_QTH","");
 			t_comment=settings.getString("T_COMMENT","");
 			t_locator=settings.getString("T_LOCATOR","");
	        	macro1=settings.getString("TEXT1","CQ CQ CQ DE <MY:CALLSIGN> <MY:CALLSIGN> <MY:CALLSIGN> PSE K ");
	        	macro2=settings.getString("TEXT2","GA DR <HIS:NAME> = UR RST RST <HIS:SENT> <HIS:SENT> MY NAME IS <MY:NAME> <MY:NAME> ES MY QTH IS <MY:QTH> <MY:QTH> SO BTU DR <HIS:NAME> = <HIS:CALLSIGN> DE <MY:CALLSIGN> KN");
	        	macro3=settings.getString("TEXT3","MY STATION:\r\nTRX      : <MY:RADIO> <MY:POWER>\r\nANTENNA  : <MY:ANTENNA>\r\nCOMPUTER : <MY:COMPUTER>\r\nSOFTWARE : DROIDRTTY V1.0\r\nAGE      : <MY:AGE>\r\nLICENSED : 1987\r\nWEBSITE  : <MY:HOMEPAGE>");
	        	macro4=settings.getString("TEXT4","<HIS:CALLSIGN> DE <MY:CALLSIGN>");
	        	macro5=settings.getString("TEXT5","<HIS:CALLSIGN> <HIS:CALLSIGN> DE <MY:CALLSIGN> <MY:CALLSIGN>");
	        	macro6=settings.getString("TEXT6","QRZ? DE <MY:CALLSIGN>");
	        	macro7=settings.getString("TEXT7","");
	        	macro8=settings.getString("TEXT8","");
	        	macro9=settings.getString("TEXT9","");
	        	macro10=settings.getString("TEXT10","");
	        	header1=settings.getString("HEADER1","cq");
	        	header2=settings.getString("HEADER2","name & qth");
	        	header3=settings.getString("HEADER3","info");
	        	header4=settings.getString("HEADER4","de");
	        	header5=settings.getString("HEADER5","de 2x");
	        	header6=settings.getString("HEADER6","qrz?");
	        	header7=settings.getString("HEADER7","");
	        	header8=settings.getString("HEADER8","");
	        	header9=settings.getString("HEADER9","");
	        	header10=settings.getString("HEADER10","");
	        	macroButton1.setText(header1);
	        	macroButton2.setText(header2);
	        	macroButton3.setText(header3);
	        	macroButton4.setText(header4);
	        	macroButton5.setText(header5);
	        	macroButton6.setText(header6);
	        	macroButton7.setText(header7);
	        	macroButton8.setText(header8);
	        	macroButton9.setText(header9);
	        	h_call=settings.getString("T_CALL","");
	        	h_rcvd=settings.getString("T_RSTR","");
	        	h_name=settings.getString("T_NAME","");
	        	h_sent=settings.getString("T_RSTS","");
	        	m_call=settings.getString("M_CALL","");
	        	m_name=settings.getString("M_NAME", "");
	        	m_age=settings.getString("M_AGE","");
	        	m_qth=settings.getString("M_QTH","");
	        	m_locator=settings.getString("M_LOCATOR","");
	        	m_email=settings.getString("M_EMAIL","");
	        	m_homepage=settings.getString("M_HOMEPAGE","");
	        	m_radio=settings.getString("M_RADIO","");
	        	m_power=settings.getString("M_POWER","");
	        	m_computer=settings.getString("M_COMPUTER","");
	        	m_antenna=settings.getString("M_ANTENNA","");
	        	m_interf=settings.getString("M_INTERFACE","");
	        	m_weather=settings.getString("M_WEATHER","");
	        	m_temperature=settings.getString("M_TEMPERATURE","");
	        	m_version=Version.toUpperCase();
	        	macro1=findmacro(macro1);
	        	macro2=findmacro(macro2);
	        	macro3=findmacro(macro3);
	        	macro4=findmacro(macro4);
	        	macro5=findmacro(macro5);
	        	macro6=findmacro(macro6);
	        	macro7=findmacro(macro7);
	        	macro8=findmacro(macro8);
	        	macro9=findmacro(macro9);
		}
		private void updatePreferences(){
	  		Context context = getApplicationContext();
	        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	        	SharedPreferences.Editor editor = settings.edit();
	 		editor.putString("VERSION",Version);
	 		editor.putInt("VERSIONCHECK",versioncheck);
	 		editor.putInt("FREQUENCY",frequency);
        		editor.putString("T_CALL",a_call.getText().toString());
        		editor.putString("T_RSTS",a_rsts.getText().toString());
        		editor.putString("T_NAME",a_name.getText().toString());
        		editor.putString("T_FREQ",a_freq.getText().toString());
        		editor.putString("T_RSTR",a_rstr.getText().toString());
        		editor.putString("T_QTH",a_qth.getText().toString());
        		editor.putString("T_COMMENT",a_comment.getText().toString());
        		editor.putString("T_LOCATOR",a_locator.getText().toString());
			editor.commit();
		}
	   @Override
	   public boolean onCreateOptionsMenu(Menu menu) {
	   	   MenuInflater inflater = getMenuInflater();
	      	   inflater.inflate(R.menu.menu, menu);
	           return true;
	   }
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
	      	switch (item.getItemId()) {
			case R.id.myinfo:
	              		 Intent myIntent = new Intent(rtty.this, myinfo.class);
	              		 startActivityForResult(myIntent, TX);
	                 	 return true;
			case R.id.einstellungen:
				Intent i = new Intent(this, settings.class);
				startActivityForResult(i, SHOW_PREFERENCES);
				return true;
			case R.id.help:
	              		 Intent myIntent1 = new Intent(rtty.this, help.class);
	              		 myIntent1.putExtra("URL","file:///android_asset/home.html");
	              		 startActivityForResult(myIntent1, HELP);
	                 	 return true;
			case R.id.about:
				if(!test) dialogAlert.dialog(90,90,23,Color.BLACK,"About DroidRTTY",Html.fromHtml("Version "+Version+"<BR>"+"(c) 2011-2012 Example Apps<BR>For feedback or suggestions info@exampleapps.example or visit the <a href='http://www.exampleapps.example/forums/forum/droidrtty'>forum</a><BR> Please support us by giving us a positive feedback on Android Market or Amazon Appstore. Thank you!"),"ok");
				else dialogAlert.dialog(90,90,23,Color.BLACK,"About DroidRTTY",Html.fromHtml("This Version is for Jane Doe - N0CALL only."+Version+"<BR>"+"(c) 2011-2012 Example Apps<BR>For feedback or suggestions please email info@exampleapps.example or visit the <a href='http://www.exampleapps.example/forums/forum/droidrtty'>forum</a>"),"ok");
				return true;
			case R.id.exit:
				finish();
				return true;
			case R.id.other:
              			Intent myIntent2 = new Intent(rtty.this, help.class);
              			myIntent2.putExtra("URL","file:///android_asset/otherapps/index.html");
              			startActivityForResult(myIntent2, OTHER);
				return true;
	        }
	            return false;
	    }


		DialogAlert dialogAlert;
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SHOW_PREFERENCES) {
			receivingstarted=false;
		}
		if (requestCode == TX) {
			receivingstarted=false;
      			t_call=a_call.getText().toString();
      			t_rsts=a_rsts.getText().toString();
			t_name=a_name.getText().toString();
			t_freq=a_freq.getText().toString();
			t_rstr=a_rstr.getText().toString();
			t_qth=a_qth.getText().toString();
			t_comment=a_comment.getText().toString();
			t_locator=a_locator.getText().toString();
			updatePreferences();

		}
		
	    }
	/** The frequency in MHz as typed, or 0 when it is empty or not a number, which then has no band. */
	static float frequency(String freq)
	{
		try { return Float.valueOf(freq); } catch (NumberFormatException e) { return 0; }
	}
	static String band(float fr)
	{
		String band="";
		if(fr>=1.800 && fr<=2.0) band="160m";
		if(fr>=3.500 && fr<=4.0) band="80m";
		if(fr>=7.0 && fr<=7.300) band="40m";
		if(fr>=10.100 && fr<=10.150) band="30m";
		if(fr>=14.0 && fr<=14.350) band="20m";
		if(fr>=18.068 && fr<=18.168) band="17m";
		if(fr>=21.0 && fr<=21.450) band="15m";
		if(fr>=24.893 && fr<=24.993) band="12m";
		if(fr>=28.0 && fr<=29.700) band="10m";
		if(fr>=50.000 && fr<=54.000) band="6m";
		if(fr>=144.000 && fr<=148.000) band="2m";
		if(fr>=218 && fr<=224) band="1.25m";
		if(fr>=420 && fr<=450) band="70cm";
		if(fr>=902 && fr<=928) band="35cm";
		if(fr>=1240 && fr<=1300) band="23cm";
		if(fr>=2300 && fr<=2450) band="13cm";
		if(fr>=3300 && fr<=3500) band="9cm";
		if(fr>=5650 && fr<=5925) band="6cm";
		if(fr>=10000 && fr<=10500) band="3cm";
		return band;
	}
	    static void errorDialog(Context context, String mymessage)
		{
			final Dialog dialogerror=new Dialog(context);
 			dialogerror.setContentView(R.layout.errordialog);
    			TextView message = (TextView)dialogerror.findViewById(R.id.textView1);
 			message.setText(mymessage);
 			dialogerror.setTitle("Input Error"); 
 			dialogerror.setCancelable(true);           
 			dialogerror.show();
 			Button okbutton = (Button)dialogerror.findViewById(R.id.searchButton); 
 			okbutton.setOnClickListener(new OnClickListener() {
 			@Override
	      		public void onClick(View v) {
 				dialogerror.cancel(); 
       			}
 			}); 
		}
    	private String findmacro(String macro)
	{
		if(h_call.length()>0) {
			macro=macro.replaceAll("<HIS:CALLSIGN>", h_call);
		}
		if(h_rcvd.length()>0) {
			macro=macro.replaceAll("<HIS:RCVD>", h_rcvd);
		}
		if(h_name.length()>0) {
			macro=macro.replaceAll("<HIS:NAME>", h_name);
		}
		if(h_sent.length()>0) {
			macro=macro.replaceAll("<HIS:SENT>", h_sent);
		}
		if(m_call.length()>0) {
			macro=macro.replaceAll("<MY:CALLSIGN>", m_call);
		}
		if(m_name.length()>0) {
			macro=macro.replaceAll("<MY:NAME>", m_name);
		}
		if(m_age.length()>0) {
			macro=macro.replaceAll("<MY:AGE>", m_age);
		}
		if(m_qth.length()>0) {
			macro=macro.replaceAll("<MY:QTH>", m_qth);
		}
		if(m_locator.length()>0) {
			macro=macro.replaceAll("<MY:LOCATOR>", m_locator);
		}
		if(m_email.length()>0) {
			macro=macro.replaceAll("<MY:EMAIL>",m_email);
		}
		if(m_homepage.length()>0) {
			macro=macro.replaceAll("<MY:HOMEPAGE>", m_homepage);
		}
		if(m_radio.length()>0) {
			macro=macro.replaceAll("<MY:RADIO>", m_radio);
		}
		if(m_antenna.length()>0) {
			macro=macro.replaceAll("<MY:ANTENNA>", m_antenna);
		}
		if(m_power.length()>0) {
			macro=macro.replaceAll("<MY:POWER>", m_power);
		}
		if(m_computer.length()>0) {
			macro=macro.replaceAll("<MY:COMPUTER>", m_computer);
		}
		if(m_interf.length()>0) {
			macro=macro.replaceAll("<MY:INTERFACE>", m_interf);
		}
		if(m_weather.length()>0) {
			macro=macro.replaceAll("<MY:WEATHER>", m_weather);
		}
		if(m_temperature.length()>0) {
			macro=macro.replaceAll("<MY:TEMPERATURE>", m_temperature);
			
		}
		macro=macro.replaceAll("<STOP>", Character.toString((char)4)); 
		macro=macro.replaceAll("<START>", Character.toString((char)1));
		macro=macro.replaceAll("<MY:SOFTWARE>", m_version);
		return macro;
	}
	public void tx(){
		trxbutton.setText("Stop TX");
		trxbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.mystopbutton));
		rttyencoder.init();
		txt.setVisibility(View.VISIBLE);
		txt.requestFocus();
		txt.setText("");
		updatePreferences();
		updateMacroPreferences();
		a_call.setFocusable(false);a_call.setFocusableInTouchMode(false);
		a_rsts.setFocusable(false);a_rsts.setFocusableInTouchMode(false);
		a_name.setFocusable(false);a_name.setFocusableInTouchMode(false);
		a_freq.setFocusable(false);a_freq.setFocusableInTouchMode(false);
		a_rstr.setFocusable(false);a_rstr.setFocusableInTouchMode(false);
		a_qth.setFocusable(false);a_qth.setFocusableInTouchMode(false);
		a_comment.setFocusable(false);a_comment.setFocusableInTouchMode(false);
		a_locator.setFocusable(false);a_locator.setFocusableInTouchMode(false);
		output1.append("\r\n");
	   	scrollview.post(new Runnable()
	    	{   
			public void run()
		    	{
		        	scrollview.fullScroll(ScrollView.FOCUS_DOWN);
		    	}
		});
		istransmitting=true;
		receivingstarted=false;
		waterfall.pause();
		if(ryry) txt.setText("RYRYRYRYRY ");
    		waterfall.setVisibility(View.GONE);
	    	rttyencoder.setFreq(frequency,baudrate,shift,reverse);
	    	if(!transmittingstarted){
			transmittingstarted=true;
			rttyencoder.start();
	    	}
	}
	public void rx(){
		transmittingstarted=false;
		rttyencoder.stop();
		trxbutton.setText("Start TX");
		trxbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.mystartbutton));
    		trxbutton.post(new Runnable() {
      				public void run() {
		        		trxbutton.setEnabled(false);
      				}
		});
    		// wait until the encoder has sent everything
    		while(!rttyencoder.isTxFinished()) SystemClock.sleep(20); 
        			trxbutton.post(new Runnable() {
                 				public void run() {
         					trxbutton.setEnabled(true);
                 				}
         			});
		trxbutton.setEnabled(true);
  		a_call.setFocusable(true);a_call.setFocusableInTouchMode(true);
  		a_rsts.setFocusable(true);a_rsts.setFocusableInTouchMode(true);
  		a_name.setFocusable(true);a_name.setFocusableInTouchMode(true);
  		a_freq.setFocusable(true);a_freq.setFocusableInTouchMode(true);
  		a_rstr.setFocusable(true);a_rstr.setFocusableInTouchMode(true);
  		a_qth.setFocusable(true);a_qth.setFocusableInTouchMode(true);
  		a_comment.setFocusable(true);a_comment.setFocusableInTouchMode(true);
  		a_locator.setFocusable(true);a_locator.setFocusableInTouchMode(true);
		output1.append("\r\n");
	   	scrollview.post(new Runnable()
	    	{   
			public void run()
		    	{
		        	scrollview.fullScroll(ScrollView.FOCUS_DOWN);
		    	}
		});
		txt.setText("");
		txt.setVisibility(View.GONE);
		waterfall.setVisibility(View.VISIBLE);
		istransmitting=false;
		if(!receivingstarted){
			receivingstarted = true;
			ReceivingThread();
			waterfall.resume();
		}
        	imm.hideSoftInputFromWindow(txt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}

	private class OnReadyListener implements rttyEncode.ReadyListener {
        public void ready(char c, int cursor,boolean newchar){
          	if(newchar){
	          	sendHandlerMessage(6, c);
          		sendHandlerMessage(4, cursor);
          	}
          	else{
          		sendHandlerMessage(7, cursor);
          	}
          }
	}
	boolean ryry=false;

}
