/*
 * Holds the folder on external storage where downloaded files are saved.
 */
package com.ralnorio.mrplist.moduls;

import android.os.Environment;

public class Common {
	public static final String PATH_DOWN = Environment.getExternalStorageDirectory() + "/mrplist/down";
}
