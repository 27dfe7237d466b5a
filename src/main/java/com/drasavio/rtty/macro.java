/*
 * Edits one numbered macro, a title plus a body that may contain tags such as <MY:CALLSIGN>,
 * stored in the default shared preferences under the keys HEADERn and TEXTn. The slot number comes
 * from the launching intent's "id" extra. onResume loads all ten slots into the macroN/headerN
 * fields and shows the chosen slot. The tag buttons splice their tag into the body at the cursor.
 * onPause copies both views back into that slot and commits all twenty keys, so those fields are
 * state shared across the lifecycle callbacks. Cancel sets a flag that makes onPause skip the
 * save.
 */
package com.drasavio.rtty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

public class macro extends Activity {
	String s; // tag inserted at the cursor
	EditText edittext, typed;
	private Button okButton, cancelButton, clearButton; 
	private Button a_hiscall, a_hisname, a_hisrcvd, a_hissent, a_mycall, a_myname, a_myage, a_myemail, a_myqth, a_mylocator, a_myhomepage, a_myradio, a_mypower, a_mycomputer, a_myinterface, a_myantenna, a_myweather, a_mytemperature, a_stop, a_start; 
	HorizontalScrollView sx;
	private static final String TAG = "MyActivity";
	private static final String TAG1 = "MyActivity1";
	/**
	 * In-memory copies of the stored TEXT1 to TEXT10 bodies. They are filled by
	 * updateFromPreferences and written back as a whole set by updatePreferences, so each one must
	 * hold a loaded value before any save.
	 */
	String text, macro1, macro2, macro3, macro4, macro5, macro6, macro7, macro8, macro9, macro10;
	/**
	 * Titles paired by number with macro1 to macro10, loaded from and saved to the HEADERn keys in
	 * the same way.
	 */
	String header1, header2, header3, header4, header5, header6, header7, header8, header9, header10; 
	/**
	 * Slot being edited, taken from the intent. Only 1 to 9 have cases in onResume and saveprefs,
	 * so any other value shows nothing from preferences and edits no slot.
	 */
	int id;
	int cursor;
	/**
	 * Only the Cancel button sets this, and nothing resets it, so every later pause of this
	 * instance also skips saving.
	 */
	boolean cancel = false;

	StringBuilder sb1 = new StringBuilder(100);

	// character table: letters, then figures
	char[] chars={'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','\r','\n',0x20,0x00,0xFF,'-','?',':','$','3','!','&','#','8',0x07,'(',')','.',',','9','0','1','4','\'','5','7',';','2','/','6','"','\r','\n',0x20,0x00,0xFF,0x01};

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.macro);
		Intent launch_intent = getIntent();
		Bundle bb = launch_intent.getExtras();
		// getExtras returns null when the intent carries no extras, which fails here. A missing
		// "id" gives parseInt(null), which throws NumberFormatException. For example, "3" selects
		// slot 3.
		String id1 = bb.getString("id");
		id = Integer.parseInt(id1);
		// Judging by saveprefs and onResume, this view holds the slot's title (headerN), while
		// typed holds the body (macroN).
		edittext = (EditText) findViewById(R.id.editText3);
		typed = (EditText) findViewById(R.id.editText2);
		okButton = (Button) findViewById(R.id.okButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		clearButton = (Button) findViewById(R.id.clearButton);
		a_hiscall = (Button) findViewById(R.id.b_hiscall);
		a_hisname = (Button) findViewById(R.id.b_hisname);
		a_hisrcvd = (Button) findViewById(R.id.b_hisrcvd);
		a_hissent = (Button) findViewById(R.id.b_hissent);
		a_mycall = (Button) findViewById(R.id.b_mycall);
		a_myname = (Button) findViewById(R.id.b_myname);
		a_myage = (Button) findViewById(R.id.b_myage);
		a_myemail = (Button) findViewById(R.id.b_myemail);
		a_myqth = (Button) findViewById(R.id.b_myqth);
		a_mylocator = (Button) findViewById(R.id.b_mylocator);
		a_myhomepage = (Button) findViewById(R.id.b_myhomepage);
		a_myradio = (Button) findViewById(R.id.b_myradio);
		a_mypower = (Button) findViewById(R.id.b_mypower);
		a_mycomputer = (Button) findViewById(R.id.b_mycomputer);
		a_myinterface = (Button) findViewById(R.id.b_myinterface);
		a_myantenna = (Button) findViewById(R.id.b_myantenna);
		a_myweather = (Button) findViewById(R.id.b_myweather);
		a_mytemperature = (Button) findViewById(R.id.b_mytemperature);
		a_stop = (Button) findViewById(R.id.b_stop);
		a_start = (Button) findViewById(R.id.b_start);
		sb1.append(typed.getText());

		// Each tag button inserts its fixed tag into typed at the selection start without removing
		// any selected text. The tag is kept in the shared field s before the insert.
		a_hiscall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<HIS:CALLSIGN>";
				// Start and end are the same index, so this is a pure insert. With "CQ DE " and
				// the cursor at 6, pressing the button yields "CQ DE <HIS:CALLSIGN>".
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_hisname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<HIS:NAME>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_hisrcvd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<HIS:RCVD>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_hissent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<HIS:SENT>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_mycall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<MY:CALLSIGN>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_myname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<MY:NAME>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_myage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<MY:AGE>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_myqth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<MY:QTH>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_mylocator.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<MY:LOCATOR>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_myemail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<MY:EMAIL>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_myhomepage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<MY:HOMEPAGE>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_myradio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<MY:RADIO>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_mypower.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<MY:POWER>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_myantenna.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<MY:ANTENNA>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_mycomputer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<MY:COMPUTER>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_myinterface.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<MY:INTERFACE>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_myweather.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<MY:WEATHER>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_mytemperature.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<MY:TEMPERATURE>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<STOP>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		a_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s="<START>";
				typed.getText().replace(typed.getSelectionStart(),typed.getSelectionStart(), s, 0, s.length());
			}
		});
		
		// finish() leads to onPause with cancel still false, and onPause is what writes the slot
		// to preferences. The saveprefs call here only updates the in-memory fields.
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveprefs(id);
				macro.this.finish();
			}
		});

		// Setting cancel makes onPause skip saving, so the edits made before Cancel are dropped.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel = true;
				macro.this.finish();
			}
		});
		// Clears only the body and keeps the title. The empty body is stored on the next pause
		// unless Cancel is pressed.
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				typed.setText("");
			}
		});
	}

	/**
	 * This runs on every pause, including leaving the app or a configuration change, not only
	 * after OK. saveprefs must come first so that the edited slot holds the views' current text
	 * before all twenty keys are committed.
	 */
	@Override
	public void onPause() {
		if(!cancel){
		 saveprefs(id);
		 updatePreferences();
		}
		super.onPause();
	}

	/**
	 * updateFromPreferences replaces every macroN/headerN field, including whatever saveprefs just
	 * copied. The views therefore show the stored values, or the defaults when nothing is stored
	 * yet.
	 */
	@Override
	public void onResume() {
		saveprefs(id);
		updateFromPreferences();
		// An id outside 1 to 9 matches no case, so both views keep their layout content.
		switch (id) {
		case 1: typed.setText(macro1);edittext.setText(header1); break;
		case 2: typed.setText(macro2);edittext.setText(header2); break;
		case 3: typed.setText(macro3);edittext.setText(header3); break;
		case 4: typed.setText(macro4);edittext.setText(header4); break;
		case 5: typed.setText(macro5);edittext.setText(header5); break;
		case 6: typed.setText(macro6);edittext.setText(header6); break;
		case 7: typed.setText(macro7);edittext.setText(header7); break;
		case 8: typed.setText(macro8);edittext.setText(header8); break;
		case 9: typed.setText(macro9);edittext.setText(header9); break;
		}
		super.onResume();
	}

	/**
	 * Copies the two views into the chosen slot's fields in memory only; nothing reaches
	 * preferences until updatePreferences runs. An id outside 1 to 9 changes nothing.
	 */
	private void saveprefs( int id) {
		switch (id)  {
		case 1: macro1 = typed.getText().toString(); 
		header1 = edittext.getText().toString();
		break;
		case 2: macro2 = typed.getText().toString(); 
		header2 = edittext.getText().toString();
		break;
		case 3: macro3 = typed.getText().toString(); 
		header3 = edittext.getText().toString();
		break;
		case 4: macro4 = typed.getText().toString(); 
		header4 = edittext.getText().toString();
		break;
		case 5: macro5 = typed.getText().toString(); 
		header5 = edittext.getText().toString();
		break;
		case 6: macro6 = typed.getText().toString(); 
		header6 = edittext.getText().toString();
		break;
		case 7: macro7 = typed.getText().toString(); 
		header7 = edittext.getText().toString();
		break;
		case 8: macro8 = typed.getText().toString(); 
		header8 = edittext.getText().toString();
		break;
		case 9: macro9 = typed.getText().toString(); 
		header9 = edittext.getText().toString();
		break;
		}
	}

	/**
	 * Each getString returns its second argument when the key is absent. Slots 1 to 6 get starter
	 * texts, and slots 7 to 10 get empty strings. Once updatePreferences has committed, the stored
	 * strings are read instead of these defaults.
	 */
	private void updateFromPreferences() {
		final Context context1 = getApplicationContext();
		final SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context1);
		macro1 = prefs1.getString("TEXT1", "CQ CQ CQ DE <MY:CALLSIGN> <MY:CALLSIGN> <MY:CALLSIGN> PSE K ");
		macro2 = prefs1.getString("TEXT2", "GA DR <HIS:NAME> = UR RST RST <HIS:SENT> <HIS:SENT> MY NAME IS <MY:NAME> <MY:NAME> ES MY QTH IS <MY:QTH> <MY:QTH> SO BTU DR <HIS:NAME> = <HIS:CALLSIGN> DE <MY:CALLSIGN> KN");
		// The default body uses \r\n between lines, so the stored text carries carriage return and
		// line feed pairs.
		macro3 = prefs1.getString("TEXT3", "MY STATION:\r\nTRX      : <MY:RADIO> <MY:POWER>\r\nANTENNA  : <MY:ANTENNA>\r\nCOMPUTER : <MY:COMPUTER>\r\nSOFTWARE : DROIDRTTY V1.0\r\nAGE      : <MY:AGE>\r\nLICENSED : 1987\r\nWEBSITE  : <MY:HOMEPAGE>");
		macro4 = prefs1.getString("TEXT4", "<HIS:CALLSIGN> DE <MY:CALLSIGN>");
		macro5 = prefs1.getString("TEXT5", "<HIS:CALLSIGN> <HIS:CALLSIGN> DE <MY:CALLSIGN> <MY:CALLSIGN>");
		macro6 = prefs1.getString("TEXT6", "QRZ? DE <MY:CALLSIGN>");
		macro7 = prefs1.getString("TEXT7", "");
		macro8 = prefs1.getString("TEXT8", "");
		macro9 = prefs1.getString("TEXT9", "");
		macro10 = prefs1.getString("TEXT10", "");
		header1 = prefs1.getString("HEADER1", "cq");
		header2 = prefs1.getString("HEADER2", "name & qth");
		header3 = prefs1.getString("HEADER3", "info");
		header4 = prefs1.getString("HEADER4", "de");
		header5 = prefs1.getString("HEADER5", "de 2x");
		header6 = prefs1.getString("HEADER6", "qrz?");
		header7 = prefs1.getString("HEADER7", "");
		header8 = prefs1.getString("HEADER8", "");
		header9 = prefs1.getString("HEADER9", "");
		header10 = prefs1.getString("HEADER10", "");
	}
	
	/**
	 * Writes all ten titles and bodies, not only the edited slot. The other slots keep their
	 * values because onResume loaded them first. A field that was never loaded would be null, and
	 * putString with a null value removes that key.
	 */
	private void updatePreferences() {
		final Context context1 = getApplicationContext();
		final SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context1);
		final SharedPreferences.Editor editor1 = prefs1.edit();
		editor1.putString("HEADER1", header1);
		editor1.putString("HEADER2", header2);
		editor1.putString("HEADER3", header3);
		editor1.putString("HEADER4", header4);
		editor1.putString("HEADER5", header5);
		editor1.putString("HEADER6", header6);
		editor1.putString("HEADER7", header7);
		editor1.putString("HEADER8", header8);
		editor1.putString("HEADER9", header9);
		editor1.putString("HEADER10", header10);
		editor1.putString("TEXT1", macro1);
		editor1.putString("TEXT2", macro2);
		editor1.putString("TEXT3", macro3);
		editor1.putString("TEXT4", macro4);
		editor1.putString("TEXT5", macro5);
		editor1.putString("TEXT6", macro6);
		editor1.putString("TEXT7", macro7);
		editor1.putString("TEXT8", macro8);
		editor1.putString("TEXT9", macro9);
		editor1.putString("TEXT10", macro10);
		// commit() writes synchronously, so the values are stored before onPause returns. Its
		// boolean result is not checked.
		editor1.commit();
	}
}
