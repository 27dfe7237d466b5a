/*
 * Manages the SQLite contact log, a single table `events` in events.db, and offers insert, query,
 * update and delete calls on it. The public column constants let other code read the returned
 * cursors by name. Each method obtains the database from the helper and does not close it; the
 * query methods hand their cursor to the caller, who has to close it. getLogbyID and updatebyID
 * spell column names in upper case, which still matches because SQLite column names are
 * case-insensitive. Rows are found by the autoincrement `_id` key, passed as a string argument.
 */
package com.drasavio.rtty;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class dbHelper extends SQLiteOpenHelper {
	
	  private static final String DATABASE_NAME = "events.db";
	  /**
	   * Raising this number makes the helper call onUpgrade on existing databases.
	   */
	  private static final int DATABASE_VERSION = 1;
	// Events table name
	  public static final String TABLE = "events";
	  public static final String CALL = "call";
	  public static final String RSTS = "rsts"; 
	  public static final String NAME = "name"; 
	  public static final String FREQ = "freq";
	  public static final String RSTR = "rstr";
	  public static final String QTH = "qth";
	  public static final String DATEON = "dateon";
	  public static final String DATEOFF = "dateoff";
	  public static final String COMMENT = "comment";
	  public static final String MODE = "mode"; 
	  public static final String BAND = "band";
	  public static final String TXPWR = "txpwr";
	  public static final String GRIDSQUARE = "gridsquare"; 
	  public static final String QSLSENT = "qslsent";
	  public static final String QSLRCVD = "qslrcvd";
	  public static final String TIME = "time";

	  public dbHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	// Log Table Create Statement
	@Override
	public void onCreate(SQLiteDatabase database) {


		// define create table


		String CREATE_EVENTS_TABLE = "create table " + TABLE + "( "
				+ "_id integer primary key autoincrement, " + CALL
				+ " text, " + RSTS + " text, " + NAME + " text, " + FREQ
				+ " float, " + RSTR + " text, " + QTH + " text, " + DATEON
				+ " long, " + DATEOFF + " long, " + COMMENT +" text, " 
				+ MODE + " text, " + BAND + " text, " + TXPWR + " text, " 
				+ GRIDSQUARE + " text, " + QSLSENT +" text, "+QSLRCVD+" text);";

		// execute create table
		database.execSQL(CREATE_EVENTS_TABLE);
	    }
	
	    /**
	     * Runs only after DATABASE_VERSION rises above a stored version; upgrading from 1 adds a
	     * note column, and other old versions run nothing or an empty statement.
	     */
	    @Override
	    public void onUpgrade(SQLiteDatabase database, int oldVersion,
	        int newVersion) {
	      if (oldVersion < newVersion) {
	      // Contains any commands that need to be executed to upgrade to
	      // the specified version.
	      String sql = null;
	      if (oldVersion == 1) {
	        // version 1 to 2
	        sql = "alter table " + TABLE + " add note text;";
	      }
	      if (oldVersion == 2) {
	    	  sql = "";
	      }
	      Log.d("EventsData", "onUpgrade\t: " + sql);
	      // A null statement means no schema change is needed for this version.
	      if (sql != null)
	        database.execSQL(sql);
	      }
	    }
	   
	  
	    /**
	     * Writes one row with every column; a null freq stores SQL NULL. The new row id returned
	     * by insert is discarded.
	     */
	    public void addLog(String call,String rsts,String name,Float freq,String rstr,String qth,long dateon,long dateoff,String comment,String mode,String band,String txpwr,String gridsquare,String qslsent,String qslrcvd) {
		      SQLiteDatabase database = this.getWritableDatabase();
		 
		      // Create a new map of values, where column names are the keys
		      ContentValues values = new ContentValues();
		      values.put(CALL, call);
		      values.put(RSTS, rsts);
		      values.put(NAME, name);
		      values.put(FREQ, freq);
		      values.put(RSTR, rstr);
		      values.put(QTH, qth);
		      values.put(DATEON, dateon);
		      values.put(DATEOFF, dateoff);
		      values.put(COMMENT, comment);
		      values.put(MODE, mode);
		      values.put(BAND, band);
		      values.put(TXPWR, txpwr);
		      values.put(GRIDSQUARE, gridsquare);
		      values.put(QSLSENT, qslsent);
		      values.put(QSLRCVD, qslrcvd);
		     
		      
		      // Insert the new row
		      database.insert(
		    		TABLE,
		         null,
		         values);
		   }
		
	
	    /**
	     * An empty callsign returns all rows, otherwise only exact matches, bound through the ?
	     * placeholder. searchfor 0 sorts by DATEOFF, 1 by CALL, 2 by FREQ; any other value leaves
	     * the order to SQLite. A null callsign throws at compareTo.
	     */
	    public Cursor getLog(int searchfor, String callsign) 
	    {
	
	        // getting readable database
	        SQLiteDatabase db = this.getReadableDatabase();
	        String[] COLUMNS = {"*"};
	        String selection = CALL+" = ? ";
	        String[] args;
	        String orderby = "";
	        
	        if(callsign.compareTo("")==0) 
	        {
	        	selection = null;
	        	args = null;
	        }
	        else
	        {
	        	args = new String[] {callsign};
	        }
	        
	        if(searchfor == 0)
	        {
	        	orderby = DATEOFF+" ASC ";
	        }	 
	        else 
	        if(searchfor == 1)
	        {
	        	orderby = CALL +" ASC ";
	        }
	        else 
	        if(searchfor == 2)
	        {
	        	orderby = FREQ+" ASC ";
	        }
	        
	        Cursor l = db.query(TABLE, COLUMNS, selection, args, null, null, orderby, null);
	        return l;
	        
	  	  
	    }
	     
	    /**
	     * Returns every column except _id, with at most one row since _id is the primary key.
	     */
	    public Cursor getLogbyID(String id) 
	    {
	
	        
	        SQLiteDatabase db = this.getReadableDatabase();
	        String[] COLUMNS = {"CALL","RSTS","NAME","FREQ","RSTR","QTH","DATEON","DATEOFF","COMMENT","MODE","BAND","TXPWR","GRIDSQUARE","QSLSENT","QSLRCVD"};
	       
        	String selection = "_ID = ?";
       
	        
        	String[] args = new String[] {id};
	     
	        Cursor l = db.query(TABLE, COLUMNS, selection, args, null, null, null, null);
	        return l;
	  	  
	    }
	    
	    
	    
	    
	    
	  
	    /**
	     * Overwrites every column of the row with this _id. _ID is set to the same value it is
	     * looked up by, so the key does not change, and an unknown ID updates nothing.
	     */
	    public void updatebyID(String ID, String call,String rsts,String name,float freq,String rstr,String qth,long dateon,long dateoff,String comment,String mode,String band,String txpwr,String gridsquare,String qslsent,String qslrcvd)
	    {
	    	SQLiteDatabase db = this.getReadableDatabase();
	    		ContentValues dataToInsert = new ContentValues();
	    		dataToInsert.put("_ID", ID);
	    		dataToInsert.put("CALL", call);
	    		dataToInsert.put("RSTS", rsts);
	    		dataToInsert.put("NAME", name);
	    		dataToInsert.put("FREQ", freq);
	    		dataToInsert.put("RSTR", rstr);
	    		dataToInsert.put("QTH", qth);
	    		dataToInsert.put("DATEON", dateon);
	    		dataToInsert.put("DATEOFF", dateoff);
	    		dataToInsert.put("COMMENT", comment);
	    		dataToInsert.put("MODE", mode);
	    		dataToInsert.put("BAND", band);
	    		dataToInsert.put("TXPWR", txpwr);
	    		dataToInsert.put("GRIDSQUARE", gridsquare);
	    		dataToInsert.put("QSLSENT", qslsent);
	    		dataToInsert.put("QSLRCVD", qslrcvd);
	    		
	    		String where = "_ID=?";
	    		db.update(TABLE, dataToInsert, where, new String[] {ID});

	    	}
	    
	    public void  deleteItem(String item)
	    {
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	db.delete(TABLE, "_ID=?", new String[] {item});
	    }
	    	
	    public void  deleteAll()
	    {
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	// A null where clause deletes every row.
	    	db.delete(TABLE, null, null);
	    }
}
