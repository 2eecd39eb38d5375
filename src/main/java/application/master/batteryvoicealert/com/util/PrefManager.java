/*
 * Thin wrapper over the app-private SharedPreferences file named "settings", offering int, String
 * and boolean reads with defaults, plus matching writes. Each call fetches the file from the
 * Context again, and each write commits on its own.
 */
package application.master.batteryvoicealert.com.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

	private Context context;
	private String prefsName = "settings";
	
	public PrefManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns defValue when the key is absent, and throws ClassCastException if the key holds
	 * another type.
	 */
	public int getInt(String key, int defValue) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 
	            Context.MODE_PRIVATE);
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		// commit writes synchronously, blocking this thread until the disk write ends; its success
		// result is ignored.
		editor.commit();
	}
	
	public String getString(String key, String defValue) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 
	            Context.MODE_PRIVATE);
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// A null value removes the key, so later reads return the caller's default.
		editor.putString(key, value);
		editor.commit();
	}
	
	public boolean getBoolean(String key, boolean defValue) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 
	            Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
