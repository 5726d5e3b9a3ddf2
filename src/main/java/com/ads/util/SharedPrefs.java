/*
 * Static, null-tolerant wrappers around private SharedPreferences files. Each Context overload
 * resolves the file through getPrefs and hands it to the SharedPreferences overload. That overload
 * skips writes and returns the caller's default when it gets null, so a missing context or id
 * never throws. Writes go through apply, so they update memory at once and reach disk in the
 * background.
 */
package com.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ads.log.AdsSdkLog;

public class SharedPrefs {

	 /**
	  * Null for a null context or an empty id, with a warning logged for the id case; a
	  * whitespace-only id is not rejected.
	  */
	 public static SharedPreferences getPrefs(Context context, String preferenceId)
	 {
		  if(context == null)
		  {
			  return null;
		  }
		  
		  if(AppUtils.isEmpty(preferenceId))
		  {
			  AdsSdkLog.warn("VeltaNexPreferencesUtil is not initialize");
			  return null;
		  }
		  
		  return context.getSharedPreferences(preferenceId, Context.MODE_PRIVATE);
	  }
	  
	  public static void putString(Context context, String preferenceId, String key, String content)
	  {
		  SharedPreferences prefs = getPrefs(context, preferenceId);
		  putString(prefs, key, content);
	  }
	  
	  public static void putString(SharedPreferences prefs, String key, String content)
	  {
		  if(prefs == null)
		  {
			  return;
		  }
		  
		  SharedPreferences.Editor editor = prefs.edit();
		  editor.putString(key, content);
		  // apply does not report failure, so callers cannot tell whether the value reached disk.
		  editor.apply();
	  }
	  
	  public static int getInt(Context context, String preferenceId, String key, int defaultValue)
	  {
		  SharedPreferences prefs = getPrefs(context, preferenceId);
		  return getInt(prefs, key, defaultValue);
	  }
	  
	  public static int getInt(SharedPreferences prefs, String key, int defaultValue)
	  {
		  if(prefs == null)
		  {
			  return defaultValue;
		  }
		  
		  // SharedPreferences throws ClassCastException if the key already holds a value of
		  // another type.
		  return prefs.getInt(key, defaultValue);
	  }
	  
	  public static void putInt(Context context, String preferenceId, String key, int content)
	  {
		  SharedPreferences prefs = getPrefs(context, preferenceId);
		  putInt(prefs, key, content);
	  }
	  
	  public static void putInt(SharedPreferences prefs, String key, int content)
	  {
		  if(prefs == null)
		  {
			  return;
		  }
		  
		  SharedPreferences.Editor editor = prefs.edit();
		  editor.putInt(key, content);
		  editor.apply();
	  }
	  
	  public static void putLong(Context context, String preferenceId, String key, long content)
	  {
		  SharedPreferences prefs = getPrefs(context, preferenceId);
		  putLong(prefs, key, content);
	  }
	  
	  public static void putLong(SharedPreferences prefs, String key, long content)
	  {
		  if(prefs == null)
		  {
			  return;
		  }
		  
		  SharedPreferences.Editor editor = prefs.edit();
		  editor.putLong(key, content);
		  editor.apply();
	  }
	  
	  /**
	   * Missing keys and unavailable preferences read as false.
	   */
	  public static boolean getBoolean(Context context, String preferenceId, String key)
	  {
		  return getBoolean(context, preferenceId, key, false);
	  }
	  
	  public static boolean getBoolean(Context context, String preferenceId, String key, boolean defaultValue)
	  {
		  SharedPreferences prefs = getPrefs(context, preferenceId);
		  return getBoolean(prefs, key, defaultValue);
	  }
	  
	  public static boolean getBoolean(SharedPreferences prefs, String key, boolean defaultValue)
	  {
		  if(prefs == null)
		  {
			  return defaultValue;
		  }
		  
		  return prefs.getBoolean(key, defaultValue);
	  }
	  
	  public static void putBoolean(Context context, String preferenceId, String key, boolean content)
	  {
		  SharedPreferences prefs = getPrefs(context, preferenceId);
		  putBoolean(prefs, key, content);
	  }
	  
	  public static void putBoolean(SharedPreferences prefs, String key, boolean content)
	  {
		  if(prefs == null)
		  { 
			  return;
		  }
		  
		  SharedPreferences.Editor editor = prefs.edit();
		  editor.putBoolean(key, content);
		  editor.apply();
	  }
	  
}
