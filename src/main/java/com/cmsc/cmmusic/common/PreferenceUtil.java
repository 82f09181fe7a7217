/*
 * Stores and reads a handful of app settings (a token, an init time, a name, a check flag, a
 * first-use flag and a play URI) in one private SharedPreferences file. Each getter and setter
 * fetches that file again through getPreferences, so they all share one store. A getter returns a
 * fixed default when the key is missing. Each setter writes a single key and commits it at once.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * sharedPreference存取类
 */
public final class PreferenceUtil {

	/**
	 * Key names in the shared file; renaming one orphans values already saved under the old name.
	 */
	private final static String TOKEN = "TOKEN";
	private final static String INIT_TIME = "INIT_TIME";
	private final static String NAME = "NAME";
	private final static String CHECKSTATE = "CHECKSTATE";
	private final static String FIRST_USE = "FIRST_USE";

	/**
	 * The file name comes from the application info's name, so every accessor in this class reads
	 * and writes the same private file.
	 */
	static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(
				context.getApplicationInfo().name, Context.MODE_PRIVATE);
	}

	public static String getToken(Context context) {
		SharedPreferences sharedPreferences = getPreferences(context);
		// A missing file and a missing key both give an empty string, so callers cannot tell an
		// absent token from one saved as empty.
		if (sharedPreferences == null) {
			return "";
		}
		return sharedPreferences.getString(TOKEN, "");
	}

	public static void saveToken(Context context, String token) {
		SharedPreferences sharedPreferences = getPreferences(context);
		if (sharedPreferences == null) {
			return;
		}
		Editor editor = sharedPreferences.edit();
		editor.putString(TOKEN, token);
		// commit writes synchronously on the calling thread; its success result is ignored.
		editor.commit();
	}

	static long getTime(Context context) {
		SharedPreferences sharedPreferences = getPreferences(context);
		if (sharedPreferences == null) {
			return 0;
		}
		// Returns 0 when no time has been saved yet.
		return sharedPreferences.getLong(INIT_TIME, 0);
	}

	static void saveTime(Context context, long time) {
		SharedPreferences sharedPreferences = getPreferences(context);
		if (sharedPreferences == null) {
			return;
		}
		Editor editor = sharedPreferences.edit();
		editor.putLong(INIT_TIME, time);
		editor.commit();
	}

	static String getName(Context context) {
		SharedPreferences sharedPreferences = getPreferences(context);
		if (sharedPreferences == null) {
			return "";
		}
		return sharedPreferences.getString(NAME, "");
	}

	static void saveName(Context context, String name) {
		SharedPreferences sharedPreferences = getPreferences(context);
		if (sharedPreferences == null) {
			return;
		}
		Editor editor = sharedPreferences.edit();
		editor.putString(NAME, name);
		editor.commit();
	}

	public static boolean getCheckState(Context context) {
		SharedPreferences sharedPreferences = getPreferences(context);
		if (sharedPreferences == null) {
			return false;
		}
		return sharedPreferences.getBoolean(CHECKSTATE, false);
	}

	public static void saveCheckState(Context context, boolean checkState) {
		SharedPreferences sharedPreferences = getPreferences(context);
		if (sharedPreferences == null) {
			return;
		}
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(CHECKSTATE, checkState);
		editor.commit();
	}

	public static boolean getFirstUse(Context context) {
		SharedPreferences sharedPreferences = getPreferences(context);
		if (sharedPreferences == null) {
			return false;
		}
		// The key defaults to true, so this reports a first use until saveFirstUse stores false;
		// the null branch above returns false instead.
		return sharedPreferences.getBoolean(FIRST_USE, true);
	}

	public static void saveFirstUse(Context context, boolean isFirst) {
		SharedPreferences sharedPreferences = getPreferences(context);
		if (sharedPreferences == null) {
			return;
		}
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(FIRST_USE, isFirst);
		editor.commit();
	}

	static String getPlayUri(Context context) {
		SharedPreferences sharedPreferences = getPreferences(context);
		if (sharedPreferences == null) {
			return "";
		}
		// This key is an inline literal rather than one of the constants, so both methods must
		// spell it the same way.
		return sharedPreferences.getString("playuri", "");
	}

	static void savePlayUri(Context context, String playuri) {
		SharedPreferences sharedPreferences = getPreferences(context);
		if (sharedPreferences == null) {
			return;
		}
		Editor editor = sharedPreferences.edit();
		editor.putString("playuri", playuri);
		editor.commit();
	}
}
