/*
 * Static helpers used across the SDK: a network connectivity check, null-safe string tests that
 * the other helpers use as guards, URL and Base64 conversion, stream closing that only prints
 * failures, directory creation and recursive deletion, map-to-JSON conversion, and screen size
 * lookups. Most helpers return their input, null, false or an empty result on null or empty input
 * instead of throwing.
 */
package com.ads.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import com.ads.log.AdsSdkLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AppUtils {

	/**
	 * Returns false for a null context or when no active network can be read; otherwise it returns
	 * that network's connected flag.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		if(context==null){
			return false;
		}

		NetworkInfo netInfo = getActiveNetworkInfo(context);
		
		if(netInfo!=null){
			return netInfo.isConnected();
		}
		
		return false;
	}

	/**
	 * Returns the current active network, or null if it cannot be obtained.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context)
	{
		NetworkInfo activeNetwork = null;
		// Any exception here is swallowed, for example the NullPointerException from a null
		// context, so callers get null and must check for it.
		try{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			     activeNetwork = connectivityManager.getActiveNetworkInfo();
		}catch(Exception e){
			
		}
		return activeNetwork;
	}
	
	/**
	 * With nullOrBlank false, only null or zero length counts; with true, whitespace-only text
	 * also counts, so "  " is blank but not empty.
	 */
	private static boolean isEmptyOrBlank(String str, boolean nullOrBlank)
	{
		boolean isEmpty = (str == null) || (str.length() == 0);
		if (nullOrBlank)
		{
			isEmpty = (str == null) || (str.trim().length() == 0);
		}
		return isEmpty;
	}
	
	public static boolean isEmpty(String str)
	{
		return isEmptyOrBlank(str, false);
	}
	
	public static boolean isBlank(String str)
	{
		return isEmptyOrBlank(str, true);
	}
	
	public static boolean isNotEmpty(String str)
	{
		return !isEmpty(str);
	}
	
	public static boolean isNotBlank(String str)
	{
		return !isBlank(str);
	}
	
	/**
	 * Null and "" are returned unchanged, and the input is also returned if encoding fails; "a
	 * b&c" becomes "a+b%26c".
	 */
	public static String urlEncode(String source)
	{
		if(AppUtils.isEmpty(source))
		{
			return source;
		}
		
		try 
		{
		    source = URLEncoder.encode(source, "UTF-8");
		}
		catch(UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		return source;
	}
	
	/**
	 * Null and "" come back as they are, but any decode error gives null rather than the input;
	 * the decoded bytes become a String in the platform default charset.
	 */
	public static String base64Decode(String src)
	{
		if (AppUtils.isEmpty(src))
		{
			 return src;
		}
		
		String data = null;
	    
	    try
	    {
	    	data = new String(Base64.decode(src, Base64.NO_WRAP));
	    }
	    catch(Exception e){}
	    
		return data;
	}
	
	/**
	 * URLDecoder turns '+' into a space, so urlDecode reverses urlEncode for the same text.
	 */
	public static String urlDecode(String source)
	{
		if(AppUtils.isEmpty(source))
		{
			return source;
		}
		
		try 
		{
		    source = URLDecoder.decode(source, "UTF-8");
		}
		catch(UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		return source;
	}
	
	public static boolean isEmptyCollection(Collection<?> col)
	{
		return (col == null || col.isEmpty());
	}
	
	/**
	 * Order is kept; null and "" are dropped but whitespace-only strings stay, so ("a", null, "",
	 * " ") gives ["a", " "].
	 */
	public static List<String> filterNonEmpty(String... elems)
	{
		List<String> list = new ArrayList<String>();
		
		if(elems == null)
		{
			return list;
		}
		
		for (String elem : elems)
		{
			if (!isEmpty(elem))
			{
				list.add(elem);
			}
		}
		
		return list;
	}
	
	/**
	 * A null stream is ignored, and close failures are printed rather than thrown.
	 */
	public static void closeQuietly(InputStream is)
	{
		if (is != null)
		{
			try
			{
				is.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void closeQuietly(FileOutputStream fos)
	{
		if(fos!= null)
		{
			try
			{
				fos.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void closeQuietly(Reader reader)
	{
		if(reader != null)
		{
			try
			{
				reader.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Empty input gives null; the mutable option lets callers draw on the returned bitmap, and
	 * BitmapFactory returns null when the bytes are not an image.
	 */
	public static Bitmap decodeBase64Bitmap(String base64)
	{
		if(AppUtils.isEmpty(base64))
		{
			return null;
		}
		
		byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
	}
	
	/**
	 * Takes the text after the last '/' of the URL's file part, then the part after its last dot:
	 * "/a/b.min.js" gives "b.min.js", then ".js"; with no dot the result is "".
	 */
	public static String getUrlExtension(URL url)
	{
		String[] tokens = url.getFile().split("/",-1);
		String token = tokens[tokens.length-1];
		tokens = token.split("\\.",-1);
		return tokens.length > 1 ?  "."+tokens[tokens.length-1]: "";
	}
	
	/**
	 * Density is the display scale factor, so 16 dp at density 2.0 gives 32.0 px.
	 */
	public static float dpToPx(Context context, int dp) 
	{
		return dp * context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Returns true only when the directory was missing and mkdirs created it, so an existing
	 * directory also gives false.
	 */
	public static boolean createDirectory(String path)
	{
		if(AppUtils.isEmpty(path))
		{
			return false;
		}
		
		File dir = new File(path);
	    boolean success = false;

	    if (!dir.exists()) 
	    {
	         success = dir.mkdirs();
	    } 

	    return success;
	}
	
	public static void deleteDirectory(String path)
	{
		if (AppUtils.isEmpty(path))
		{
			return;
		}
		
		File dir = new File(path);
        
        // A path naming a plain file or nothing is left alone.
        if (dir.exists() && dir.isDirectory()) 
        {
            deleteRecursively(dir);
        }
	}
	
	/**
	 * Children are deleted before their directory because File.delete fails on a non-empty
	 * directory; delete results are ignored.
	 */
	public static void deleteRecursively(File file) 
	{
	  	if(file == null)
	  	{
	  		return;
	  	}
	  	
	    if (file.exists()) 
	    {
	    	if (!file.isDirectory()) 
		    {
	    		file.delete();
		    } 
		    else 
		    {
		        File[] files = file.listFiles();
		        
		        for (int i=0; i<files.length; i++) 
			    {
		        	deleteRecursively(files[i]);
			    }
		        
		        file.delete();
		     }
	    }
	}
	
	public static void runGarbageCollector()
	{
	    System.gc();
	    Runtime.getRuntime().gc();
	}
	
	/**
	 * A null or empty map gives null, not "{}"; JSONObject.put drops entries with null values, and
	 * any exception is logged and also yields null.
	 */
	public static String mapToJson(HashMap<String, String> map)
	{
		String result = null;
		
		if(map == null || map.isEmpty())
		{
			return result;
		}
		
		try 
		{  
			JSONObject jsonObject = new JSONObject();
			for(String key : map.keySet())
			{
				jsonObject.put(key, map.get(key));
			}
			
			result = jsonObject.toString();
		}	
		catch (Exception e) 
		{  
			AdsSdkLog.debug("*****error is "+e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * A null activity or a failed lookup returns a new DisplayMetrics that was never filled.
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        if (activity == null)
            return dm;
        try {
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dm;
    }
	
	/**
	 * Both sizes are 0 until the decor view has been laid out; the activity must not be null.
	 */
	public static int[] getDecorSize(Activity activity)
	{
		View decorView = activity.getWindow().getDecorView();
		return new int[] {decorView.getWidth(), decorView.getHeight()};
	}
}
