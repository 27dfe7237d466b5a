/*
 * Lets the user edit station details (call, name, QTH, equipment, weather and so on) in a form
 * that loads from and saves to the app's default SharedPreferences. onStart fills every field from
 * its "M_" key, and onStop writes all fields back unless Cancel set the cancel flag. OK and Cancel
 * only finish the activity, so saving always happens through the lifecycle rather than in the
 * click handlers. Every field shares one InputFilter that refuses any insertion holding a
 * character outside the chars table.
 */
package com.drasavio.rtty;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class myinfo extends Activity {
 	/**
 	 * These fields are null until onCreate binds them, so onStart and onStop depend on Android
 	 * calling onCreate first.
 	 */
 	EditText call, name, age ,  qth ,locator,  email, homepage,
 			radio, power, antenna,  computer, interf, weather, temperature;
    /**
     * Only the Cancel button sets this to true, so leaving by Back or Home still saves the edits
     * in onStop.
     */
    boolean cancel = false;
    /**
     * These are the characters the filter lets through. Matching is exact, so lowercase letters
     * are refused. Repeated entries do no harm because the check only looks for any match.
     */
    char chars[] = {'A', 'B', 'C', 'D' , 'E', 'F', 'G', 'H' , 'I' , 'J', 'K', 'L', 'M',
     			 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
    			 '\r', '\n' , ' ', '\0', (char) 255, '-' , '?', ':', '$' , '3', '!', '&', '#' , '8', (char) 7,
    	              '(', ')', '.', ',', '9', '0' , '1', '4', '\''			, '5', '7', ';' , '2', '/', '6', '"',
    	              '\r', '\n' , ' ', '\0', (char) 255};
    @Override
    public void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
       // Inflate our UI from its XML layout description.
        setContentView(R.layout.myinfo); 
        call = (EditText) findViewById(R.id.Editcall);
        name = (EditText) findViewById(R.id.Editname);
        age = (EditText) findViewById(R.id.Editage);
        qth = (EditText) findViewById( R.id.Editqth);
        locator = (EditText) findViewById(R.id.Editlocator);
        email = (EditText) findViewById(R.id.Editemail);
        homepage = (EditText) findViewById(R.id.Edithomepage);
        radio = (EditText) findViewById(R.id.Editradio);
        power = (EditText) findViewById(R.id.Editpower);
        antenna = (EditText) findViewById(R.id.Editantenna);
        computer = (EditText) findViewById(R.id.Editcomputer);
        interf = (EditText) findViewById(R.id.Editinterface);
        weather = (EditText) findViewById(R.id.Editweather);
        temperature = ( EditText) findViewById(R.id.Edittemperature);
         
        Button okButton = (Button) findViewById(R.id.button1);
        okButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) 
		     	{
		    	// Clearing the flag makes the onStop that follows finish() save the fields.
		    	cancel = false;
		     		finish();	
		     	}     		
        	});	
        Button cancelButton = (Button) findViewById(R.id.button2);
        cancelButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) 
		     	{
		    	// Setting cancel makes onStop skip saving. The edits are lost and the next
		    	// onStart shows the stored values again.
		    	cancel = true;
		     	finish();	
		     	}     		
        	});	
        
        // rejects the whole input if any character is outside the RTTY character set
        InputFilter filter = new InputFilter() {
        	 @Override
        	 public CharSequence filter(CharSequence source, int start, int end, Spanned dest,int dstart, int dend)
        	 {
        	    	// Only the newly inserted range source[start..end) is checked. Text already in
        	    	// dest was checked when it was typed.
        	    	for (int i = start; i < end; i++) {
        	    		boolean match = false;
        	    		for(int j =0; j< chars.length; j++)
        	    			{
        	    			if  (source.charAt(i)== chars[j])	
        	    				match= true;
        	    			}
   
        	    		if(!match){
         	    			// Returning "" throws away the whole insertion, not just the bad
         	    			// character. For example, pasting "AB c" inserts nothing because of
         	    			// the 'c'.
         	    			return "";
        	    			}
        	    	}
        	    	// null tells the EditText to keep the source text as it is.
        	    	return null;
        	  }
     	};
	
    // The one filter object is shared by all fields. This works because it reads only the chars
    // table and keeps no state of its own.
    call.setFilters(new InputFilter[]{filter});
    name.setFilters(new InputFilter[]{filter});
    age.setFilters(new InputFilter[]{filter});
    qth.setFilters(new InputFilter[]{filter});
    locator.setFilters(new InputFilter[]{filter});
    email.setFilters(new InputFilter[]{filter});
    homepage.setFilters(new InputFilter[]{filter});
    radio.setFilters(new InputFilter[]{filter});
    power.setFilters(new InputFilter[]{filter});
    antenna.setFilters(new InputFilter[]{filter});
    computer.setFilters(new InputFilter[]{filter});
    interf.setFilters(new InputFilter[]{filter});
    weather.setFilters(new InputFilter[]{filter});
    temperature.setFilters(new InputFilter[]{filter});
        
    }
    
    public void onPause() {
    	super.onPause();
        }
    public void onStop() {
    	super.onStop();
    	// onStop also runs when another activity covers this one, so edits are saved then as well,
    	// not only after OK.
    	if(!cancel)
    	updatePreferences();
    	}
        
        public void onStart() {
    	super.onStart();
        // This runs on every start and overwrites the fields with the stored values. That does no
        // harm because saving already happened in onStop.
        updateFromPreferences();
    	}  
        
        public void onDestroy() {
        	super.onDestroy();
        	}
        
    private void updatePreferences() {
    	Context context = getApplicationContext();
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();   	
    
    	
    	// Every key written here must match the key read back in updateFromPreferences.
    	// M_INTERFACE, for example, belongs to the interf field.
    	editor.putString("M_CALL",call.getText().toString());
    	editor.putString("M_NAME", name.getText().toString());
    	editor.putString("M_AGE", age.getText().toString());
    	editor.putString("M_QTH" , qth.getText().toString());
    	editor.putString("M_LOCATOR" , locator.getText().toString());
    	editor.putString("M_EMAIL", email.getText().toString());
    	editor.putString("M_HOMEPAGE", homepage.getText().toString());
    	editor.putString("M_RADIO", radio.getText().toString());
    	editor.putString("M_POWER", power.getText().toString());
    	editor.putString("M_ANTENNA", antenna.getText().toString());
    	editor.putString("M_INTERFACE", interf.getText().toString());
    	editor.putString("M_COMPUTER", computer.getText().toString());
    	editor.putString("M_WEATHER", weather.getText().toString());
    	editor.putString("M_TEMPERATURE", temperature.getText().toString());

    	
    	// commit writes synchronously before onStop returns, so the next onStart reads the new
    	// values.
    	editor.commit();
    	}
        
    private void updateFromPreferences() {
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
  
        // A missing key gives an empty field, which is what the first run shows.
        call.setText(prefs.getString("M_CALL", ""));
    	name.setText(prefs.getString("M_NAME", ""));
    	age.setText(prefs.getString("M_AGE", ""));
    	qth.setText(prefs.getString("M_QTH", ""));
    	locator.setText(prefs.getString("M_LOCATOR", ""));
    	email.setText(prefs.getString("M_EMAIL", ""));
    	homepage.setText(prefs.getString("M_HOMEPAGE", ""));
    	radio.setText(prefs.getString("M_RADIO", ""));
    	power.setText(prefs.getString("M_POWER", ""));
    	antenna.setText(prefs.getString("M_ANTENNA", ""));
    	interf.setText(prefs.getString("M_INTERFACE", ""));
    	computer.setText(prefs.getString("M_COMPUTER", ""));
    	weather.setText(prefs.getString("M_WEATHER", ""));
    	temperature.setText(prefs.getString("M_TEMPERATURE", ""));
    
        }
    
    
    
}
