/*
 * A preference screen that loads its entries from the preferences XML and adds backup and restore
 * actions to two of them. Each action opens a confirmation dialog. On yes, it copies the app's
 * default shared-preferences file and the events.db database to or from a DroidRTTY directory on
 * external storage. The SDCard helper handles the storage checks, and getDataDir and createDBDir
 * locate the app's own files. Results and errors are shown as toasts.
 */
package com.drasavio.rtty;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class settings extends PreferenceActivity {
	
	 /**
	  * Each public constant holds its own name as its string value.
	  */
	 public static final String WATERSENS = "WATERSENS";
	 public static final String SCREEN = "SCREEN";
	 public static final String HISCALLSIGN = "HISCALLSIGN";
	 public static final String HISNAME = "HISNAME";
	 public static final String HISRST = "HISRST";
	 public static final String FSIZE = "FSIZE";
	 public static final String HEADER1 = "HEADER1";
	 public static final String HEADER2 = "HEADER2";
	 public static final String HEADER3 = "HEADER3";
	 public static final String HEADER4 = "HEADER4";
	 public static final String HEADER5 = "HEADER5";
	 public static final String HEADER6 = "HEADER6";
	 public static final String HEADER7 = "HEADER7";
	 public static final String HEADER8 = "HEADER8";
	 public static final String HEADER9 = "HEADER9";
	 public static final String HEADER10 = "HEADER10";
	 public static final String TEXT1 = "TEXT1";
	 public static final String TEXT2 = "TEXT2";
	 public static final String TEXT3 = "TEXT3";
	 public static final String TEXT4 = "TEXT4";
	 public static final String TEXT5 = "TEXT5";
	 public static final String TEXT6 = "TEXT6";
	 public static final String TEXT7 = "TEXT7";
	 public static final String TEXT8 = "TEXT8";
	 public static final String TEXT9 = "TEXT9";
	 public static final String TEXT10 = "TEXT10";
	 public static final String PLAYBACK = "PLAYBACK";
	 public static final String GRAPH = "GRAPH";
	 public static final String TEXTBUFFER = "TEXTBUFFER";
	 public static final String FREQUENCY = "FREQUENCY";
	 public static final String BAUDRATE = "BAUDRATE";
	 public static final String UTC = "UTC";
	 public static final String SQUELCH = "SQUELCH";
	 public static final String VERSIONCHECK = "VERSIONCHECK";
	 public static final String VERSION = "VERSION";
	 public static final String M_CALL = "M_CALL";
	 public static final String M_NAME = "M_NAME";
	 public static final String M_LOCATOR = "M_LOCATOR";
	 public static final String M_QTH = "M_QTH";
	 public static final String M_POWER = "M_POWER";
	 public static final String M_ANTENNA = "M_ANTENNA";
	 public static final String M_RADIO = "M_RADIO";
	 public static final String M_INTERFACE = "M_INTERFACE";
	 public static final String M_COMPUTER = "M_COMPUTER";
	 public static final String M_EMAIL = "M_EMAIL";
	 public static final String M_HOMEPAGE = "M_HOMEPAGE";
	 public static final String M_WEATHER = "M_WEATHER";
	 public static final String M_AGE = "M_AGE";
	 public static final String M_TEMPERATURE = "M_TEMPERATURE";
	 public static final String REVERSE = "REVERSE";
	 public static final String T_CALL = "T_CALL";
	 public static final String T_RSTR = "T_RSTR";
	 public static final String T_RSTS = "T_RSTS";
	 public static final String T_NAME = "T_NAME";
	 public static final String T_QTH = "T_QTH";
	 public static final String T_LOCATOR = "T_LOCATOR";
	 public static final String T_FREQ = "T_FREQ";
	 public static final String T_COMMENT = "T_COMMENT";
	 public static final String RYRY = "RYRY";
	 public static final String BLUETOOTH = "BLUETOOTH";
	 private static final String TAG = "MyActivity";
	 /**
	  * Shared by both handlers. Each click replaces it with a new dialog, and the yes and no
	  * listeners cancel whatever it holds when they run, which is the dialog just shown.
	  */
	 Dialog dialogalert;
	 /**
	  * Only checkSD and createDir are called on this helper here.
	  */
	 SDCard sd = new SDCard();

	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The XML must define preferences keyed "backup" and "restore"; otherwise findPreference
		// returns null and the listener calls below throw.
		addPreferencesFromResource(R.xml.preferences);
		
		Preference customPrefbackup = findPreference("backup");
		customPrefbackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The backup and restore dialogs use the same alertdialog layout and differ only
				// in their message text.
				dialogalert = new Dialog(settings.this);
				dialogalert.setContentView(R.layout.alertdialog);
				TextView message = (TextView) dialogalert.findViewById(R.id.textView1);
				TextView message1 = (TextView) dialogalert.findViewById(R.id.textView2);
				dialogalert.setTitle("Are you sure ?");
				dialogalert.setCancelable(true);
				message.setText("The backup of the settings, macro's and the logbook will be overwritten.");
				message1.setText("Are you sure ?");
				dialogalert.show();
				Button nobutton = (Button) dialogalert.findViewById(R.id.buttonNo);
				nobutton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogalert.cancel();
					}    	});
				Button yesbutton = (Button) dialogalert.findViewById(R.id.buttonYes);
				yesbutton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog is dismissed before copying, so the copy runs on the UI
						// thread with no dialog showing.
						dialogalert.cancel();
						
						
						// Copying goes ahead only when checkSD returns true and
						// createDir("DroidRTTY") returns 0. Either failure shows the same SD-card
						// toast.
						if (sd.checkSD()) {
							if(sd.createDir("DroidRTTY")==0) {
								Boolean s=false;
								// Tries the /dbdata path first. If no file exists there, it falls
								// back to shared_prefs/<package>_preferences.xml under the
								// directory getDataDir returns.
								File fin = new File("/dbdata/databases/"+getPackageName()+"/shared_prefs/"+getPackageName()+"_preferences.xml");
								if (!fin.exists()){
									fin = new File(getDataDir(getPackageName()),"shared_prefs/"+getPackageName()+"_preferences.xml");
								}
								// Preferences go to backup.xml and the database to logbackup.dat,
								// both in DroidRTTY at the external storage root.
								File fout = new File(Environment.getExternalStorageDirectory()+"/DroidRTTY/backup.xml");
								File dbin = new File(getDataDir(getPackageName()),"/databases/events.db");
								File dbout = new File(Environment.getExternalStorageDirectory()+"/DroidRTTY/logbackup.dat");
								try {
									InputStream in = new FileInputStream(fin);
									FileOutputStream out = new FileOutputStream(fout);
									byte[] buffer = new byte[1024];
									int c;
									// read returns -1 at end of stream, which ends the loop. Only
									// the c bytes actually read from each 1024-byte chunk are
									// written.
									while ((c = in.read(buffer)) > 0) {
										out.write(buffer, 0, c);
									}
									in.close();out.close();
									// The database is copied only after the preferences copy
									// finishes. If this step fails, backup.xml is already
									// overwritten while logbackup.dat may not be.
									InputStream in1 = new FileInputStream(dbin);
									FileOutputStream out1 = new FileOutputStream(dbout);
									byte[] buffer1 = new byte[1024];
									int c1;
									while ((c1 = in1.read(buffer1)) > 0) {
										out1.write(buffer1, 0, c1);
									}
									in1.close();out1.close();
									// s becomes true only when both copies complete. On
									// FileNotFoundException or IOException the exception text is
									// shown instead and the success toast is skipped.
									s=true;
								} catch (FileNotFoundException e1) {
									Toast.makeText(getBaseContext(), e1.toString(), Toast.LENGTH_LONG).show();
									e1.printStackTrace();
									s=false;
								} catch (IOException e2) {
									Toast.makeText(getBaseContext(), e2.toString(), Toast.LENGTH_LONG).show();
									e2.printStackTrace();
									s=false;
								}	
								if (s){Toast.makeText(getBaseContext(), "settings and macros saved to sdcard/DroidRTTY/backup.xml",Toast.LENGTH_LONG).show();								}
							} else {
								Toast.makeText(getBaseContext(), "can't access SD Card (is USB cable connected? if yes please please disconnect)",Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getBaseContext(), "can't access SD Card (is USB cable connected? if yes please please disconnect)",Toast.LENGTH_LONG).show();
						}
					}    
					
					});
				// Returning true reports the click as handled.
				return true;
			}
		});
		Preference customPrefrestore = findPreference("restore");
		customPrefrestore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				dialogalert = new Dialog(settings.this);
				dialogalert.setContentView(R.layout.alertdialog);
				TextView message = (TextView) dialogalert.findViewById(R.id.textView1);
				TextView message1 = (TextView) dialogalert.findViewById(R.id.textView2);
				dialogalert.setTitle("Are you sure ?");
				dialogalert.setCancelable(true);
				message.setText("All settings, macro's and the logbook will be overwritten.");
				// The second line is left blank here, unlike the backup dialog, which repeats the
				// question.
				message1.setText("");
				dialogalert.show();
				Button nobutton = (Button) dialogalert.findViewById(R.id.buttonNo);
				nobutton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogalert.cancel();
					}    	});
				Button yesbutton = (Button) dialogalert.findViewById(R.id.buttonYes);
				yesbutton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogalert.cancel();
						
						
						if (sd.checkSD()) {
							if(sd.createDir("DroidRTTY")==0) {
								Boolean s=false;
								// Restore uses the same paths as backup with source and
								// destination swapped, so the files on external storage overwrite
								// the app's preference file and events.db.
								File fout = new File("/dbdata/databases/"+getPackageName()+"/shared_prefs/"+getPackageName()+"_preferences.xml");
								if (!fout.exists()){
									fout = new File(getDataDir(getPackageName()),"shared_prefs/"+getPackageName()+"_preferences.xml");
								}
								File fin = new File(Environment.getExternalStorageDirectory()+"/DroidRTTY/backup.xml");
								// Nothing is copied unless createDBDir returns 0. Any other result
								// shows the same SD-card toast as the storage checks.
								if (createDBDir()==0){
									File dbout = new File(getDataDir(getPackageName()),"/databases/events.db");
									File dbin = new File(Environment.getExternalStorageDirectory()+"/DroidRTTY/logbackup.dat");
									try {
										InputStream in = new FileInputStream(fin);
										FileOutputStream out = new FileOutputStream(fout);
										byte[] buffer = new byte[1024];
										int c;
										while ((c = in.read(buffer)) > 0) {
											out.write(buffer, 0, c);
										}
										in.close();out.close();
										// Preferences are restored first. If logbackup.dat cannot
										// be opened, the exception is thrown before events.db is
										// opened, so the preferences are restored while the
										// database is left untouched.
										InputStream in1 = new FileInputStream(dbin);
										FileOutputStream out1 = new FileOutputStream(dbout);
										byte[] buffer1 = new byte[1024];
										int c1;
										while ((c1 = in1.read(buffer1)) > 0) {
											out1.write(buffer1, 0, c1);
										}
										in1.close();out1.close();
										s=true;
									} catch (FileNotFoundException e1) {
										Toast.makeText(getBaseContext(), e1.toString(), Toast.LENGTH_LONG).show();
										e1.printStackTrace();
										s=false;
									} catch (IOException e2) {
										Toast.makeText(getBaseContext(), e2.toString(), Toast.LENGTH_LONG).show();
										e2.printStackTrace();
										s=false;
									}	
									if (s){Toast.makeText(getBaseContext(), "settings and macros restored",Toast.LENGTH_LONG).show();								}
								}else{
									Toast.makeText(getBaseContext(), "can't access SD Card (is USB cable connected? if yes please please disconnect)",Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getBaseContext(), "can't access SD Card (is USB cable connected? if yes please please disconnect)",Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getBaseContext(), "can't access SD Card (is USB cable connected? if yes please please disconnect)",Toast.LENGTH_LONG).show();
						}
					}    
					
					});
				return true;
			}
		});
	}
	
	/**
	 * Reads the package's data directory from its ApplicationInfo. Returns null when the package
	 * is not found or when info, applicationInfo or dataDir is null.
	 */
	private File getDataDir(String packageName) {
		File applicationFilesDir = null;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			if (info != null) {
				ApplicationInfo app = info.applicationInfo;
				if (app != null) {
					String dataDir = app.dataDir;
					if (dataDir != null) {
						applicationFilesDir = new File(dataDir);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return applicationFilesDir;
	}
	
	/**
	 * Makes sure a databases directory exists under the data directory. It returns 0 when the path
	 * is a directory, whether new or already present; -1 when the path exists but is not a
	 * directory; -3 when it still does not exist after mkdirs; and -4 on any exception. The result
	 * of mkdirs is ignored; the checks that follow decide the outcome.
	 */
	public int createDBDir(){
		try {
	        String folder_name = getDataDir(getPackageName()) + "/databases";
	        File newFile = new File(folder_name);
	        newFile.mkdirs();
	        if (newFile.exists()) {
	            if (newFile.isDirectory()){
	            	return 0;
	            }
	            return -1;
	       }
	        return -3;
		} catch (Exception e) {
			return -4;
		}
    }
}
