/*
 * Wraps android.util.Log with a level filter, and keeps a growing text log in shared preferences
 * under the key LOG; log2Preferences reads the stored text through getPreferencesLog and writes it
 * back with the new entry, and cleanPreferencesLog deletes the key.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 日志类
 *
 */
public class Logger {

	public static final int LOG_LEVEL = 5;

	/**
	 * Each method below prints only when LOG_LEVEL is strictly greater than its level, so with
	 * these starting values d, i, w and e print while v does not, since 5 > 5 is false; these
	 * fields are not final, so other code can move the cutoffs.
	 */
	public static  int VERBOSE = 5;
    public static  int DEBUG = 4;
    public static  int INFO = 3;
    public static  int WARN = 2;
    public static  int ERROR = 1;
    
    public static void v(String tag, String msg) {
        if (LOG_LEVEL>VERBOSE) {
            Log.v(tag, msg);
        }
    }
    
    public static void d(String tag, String msg) {
        if (LOG_LEVEL>DEBUG) {
            Log.d(tag, msg);
        }
    }
    
    public static void i(String tag, String msg) {
        if (LOG_LEVEL>INFO) {
            Log.i(tag, msg);
        }
    }
    
    public static void w(String tag, String msg) {
        if (LOG_LEVEL>WARN) {
            Log.w(tag, msg);
        }
    }
    
    public static void e(String tag, String msg) {
        if (LOG_LEVEL>ERROR) {
            Log.e(tag, msg);
        }
    }
    
	public static final String LOG = "LOG";
	
	public static void log2Preferences(Context context, String log) {
		SharedPreferences sharedPreferences = PreferenceUtil.getPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Appends after a run of spaces to the text already stored, so with no stored log the
		// first entry begins with that separator; commit writes synchronously.
		editor.putString(LOG, getPreferencesLog(context) + "                                    " + log);
		editor.commit();
	}

	public static String getPreferencesLog(Context context) {
		SharedPreferences sharedPreferences = PreferenceUtil.getPreferences(context);
		return sharedPreferences.getString(LOG, "");
	}

	/**
	 * Drops the whole accumulated log, so later appends start from nothing.
	 */
	public static void cleanPreferencesLog(Context context) {
		SharedPreferences sharedPreferences = PreferenceUtil.getPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(LOG);
		editor.commit();
	}
	
}
