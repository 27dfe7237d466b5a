/*
 * Stores 16-bit samples and text lines in a file under the external storage root, opened at
 * construction for either writing (mode 1) or reading (mode 2). An instance holds only one stream,
 * so writes do nothing on a read instance, and read returns the buffer unchanged on a write
 * instance or with any other mode. IOExceptions are printed, not thrown; Close flushes buffered
 * output.
 */
package com.drasavio.sdcard;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardLog {

	DataOutputStream dos;
	DataInputStream dis;
	File file;

	String eol = System.getProperty("line.separator");

	int canwrite = 0;
	private static final String TAG = "MyActivity";
	/**
	 * The same array is returned on every read call, so each read overwrites what earlier callers
	 * received.
	 */
	short buffer[] = new short[256];
	
	/**
	 * Opens a file on external storage: mode 1 creates it for writing,
	 * mode 2 opens it for reading.
	 */
	public SDCardLog( String directory, String filename, int mode) {
		
		String root = Environment.getExternalStorageDirectory().toString();
		File myNewFolder = new File(root + "/" + directory );
		
		Log.v(TAG, "mkdir " + myNewFolder);
		// Only writing creates the folder, and mkdir adds just one level.
		if ( mode == 1) myNewFolder.mkdir();
		
		file = new File(Environment.getExternalStorageDirectory()+"/"+ directory +"/"+filename);
		
		try {
			if (mode == 1)
			{
				file.createNewFile();
				// FileOutputStream truncates an existing file.
				dos = new DataOutputStream(new BufferedOutputStream( new FileOutputStream(file)));
			}
			else if ( mode == 2)
			{
				dis = new DataInputStream( new BufferedInputStream( new FileInputStream(file)));
			}

			Log.v(TAG, "dos "+dos+" "+file.getParent()+" "+file.getAbsolutePath());

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public void Close()
	{
		try {
			Log.v(TAG, "close file");
			if (dos != null)
				dos.close();
			else if (dis != null )
				dis.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}
	public void write( short[] buffer )
	{
		if (dos == null )
			return;
		for ( int i = 0 ; i < buffer.length ; i++ )
		{
		try {
			dos.writeShort(buffer[i]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
	}
	public void writeString( String buffer )
	{
		if (dos == null)
			return;
		try {
			// Two bytes per char, with no length prefix.
			dos.writeChars(buffer+eol);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Fills the 256-entry buffer with shorts from the input stream; entries
	 * are left unchanged when no more data is available.
	 */
	public short[] read()
	{
		if (dis == null)
			return buffer;

		for ( int i = 0 ; i < buffer.length ; i++ )
			{
			try {
				// When available() is zero the entry keeps its previous value, so a short file
				// leaves stale data at the end.
				if (dis.available() != 0)
					buffer[i] = dis.readShort();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			}
		return buffer;
		
		
	}

}
