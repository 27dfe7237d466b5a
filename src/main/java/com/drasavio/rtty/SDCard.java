package com.drasavio.rtty;

import android.os.Environment;

import java.io.File;

/**
 * External storage for settings' backup and restore.
 */
public class SDCard {
	/** True when external storage is mounted for writing. */
	public boolean checkSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Makes the folder under external storage. Returns 0 if it then exists as a folder, -1 if the
	 * path is a file, -3 if it was not created and -4 on an exception, as settings.createDBDir.
	 */
	public int createDir(String name) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), name);
			dir.mkdirs();
			if (dir.exists()) {
				if (dir.isDirectory()) {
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
