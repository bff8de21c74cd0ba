/*
 * Wraps two kinds of storage: values in the app's private shared preferences file named
 * AviationConstants.PREFERENCES_NAME, and files used as a cache for raw streams, strings and
 * serialized objects. The load methods turn a missing value or any exception into a default (an
 * empty string or null). The store methods log failures and return instead of throwing, so callers
 * must check results for null rather than catch. Each store and load pair must use the same key or
 * file name.
 */
package cz.sw.upis.upisand.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cz.sw.upis.upisand.AviationConstants;
import cz.sw.upis.upisand.MainActivity;
import cz.sw.upis.upisand.util.AsyncDataLoader;
import cz.sw.upis.upisand.util.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Date;

/**
 * Static helpers for shared preferences and file cache storage
 */
public class StorageHelper {

	public static void setFcmRegKey(final Context context, final String regKey){
	    final SharedPreferences prefs = context.getSharedPreferences(AviationConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
	    final SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(AviationConstants.FCM_KEY, regKey);
	    // apply writes asynchronously, whereas the commit calls in the other store methods block
	    // until the write finishes.
	    editor.apply();
	}

	public static String getFcmRegKey(final Context context){
		final SharedPreferences prefs = context.getSharedPreferences(AviationConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// An unset key yields an empty string, not null.
		return prefs.getString(AviationConstants.FCM_KEY, "");
	}

	public static Date loadPrefDate(final Context context, final String key){
		final SharedPreferences pref = context.getSharedPreferences(AviationConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// -1 marks a missing key, and any stored negative time is also read back as null; for
		// example, a date before 1970 stored with storePrefDate comes back as null.
		long l = pref.getLong(key, -1);
		if(l < 0) return null;
		else return new Date(l);
	}

    public static String loadPref(final Context context, final String key){
        final SharedPreferences pref = context.getSharedPreferences(AviationConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }

	public static void storePrefDate(final Context context, final String key, final Date value){
		final SharedPreferences pref = context.getSharedPreferences(AviationConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// value must be non-null, since getTime is called on it.
		pref.edit().putLong(key, value.getTime()).commit();
	}
    public static void storePref(final Context context, final String key, final String value){
        final SharedPreferences pref = context.getSharedPreferences(AviationConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(key, value).commit();
    }

	

	/**
	 * Storing stream to cache file
	 * 
	 * @param is
	 * @param cacheFile
	 */
	public static void storeStream(final InputStream is, final File cacheFile) {
		FileOutputStream os = null;
		try {
			// cacheFile needs a parent directory, which is created first so that the file itself
			// can be created.
			cacheFile.getParentFile().mkdirs();
			cacheFile.createNewFile();
		} catch (final IOException e1) {
			LogUtil.e("cannot write to cache file: " + cacheFile, e1);
			return;
		}

		try{
			os = new FileOutputStream(cacheFile);
			final byte[] buf = new byte[1024];
			int rd;
			// Copies in 1024-byte chunks until read returns -1; rd can be smaller than the buffer,
			// so only rd bytes are written each time. The input stream is left open for the caller
			// to close.
			while( (rd = is.read(buf, 0, 1024)) != -1){
				os.write(buf, 0, rd);
			}
		}catch (final Exception e) {
			// A failure mid-copy leaves the partially written file in place.
			LogUtil.e("cannot write to cache file: " + cacheFile, e);
		}finally {
			AsyncDataLoader.closeQuietly(os);
		}
	}
	
	/**
	 * Storing string
	 * 
	 * @param str
	 * @param cacheFile
	 */
	public static void storeString(final Context act, final String str, final String cacheFile) {
		FileOutputStream os = null;

		try{
			// Opens a file in the app's private files directory, replacing any existing content
			// rather than appending.
			os = act.openFileOutput(cacheFile, Context.MODE_PRIVATE);

			final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
			bw.append(str);
			// flush pushes the buffered characters into os before closeQuietly closes the
			// underlying stream; the writer itself is never closed.
			bw.flush();

		}catch (final Exception e) {
			Log.e(AviationConstants.APPLICATION_TAG, "cannot write to cache file: " + cacheFile);
		}finally {
			AsyncDataLoader.closeQuietly(os);
		}
	}

	public static boolean hasString(final Context act, final String cacheFile){
		try {
			// getFileStreamPath resolves the same private directory that storeString and
			// loadString use, so this reports whether loadString has a file to read.
			return act.getFileStreamPath(cacheFile).exists();
		} catch (final Exception e) {
			return false;
		}
	}

	public static String loadString(final Context act, final String cacheFile) {
		FileInputStream is = null;
		try{
			is = act.openFileInput(cacheFile);
			// A missing file or a read error yields null.
			return AsyncDataLoader.readStreamToString(is);
		}catch (final Exception e) {
			return null;
		}finally {
			AsyncDataLoader.closeQuietly(is);
		}
	}

	public static void storeObject(final MainActivity act, final Serializable data, final String cacheFile ){
		ObjectOutputStream os = null;

		try{
			// Uses Java serialization into a private file; data and everything it references must
			// be Serializable, or the write fails and is only logged.
			os = new ObjectOutputStream(act.openFileOutput(cacheFile, Context.MODE_PRIVATE));
			os.writeObject(data);
			os.flush();
		}catch (final Exception e) {
			LogUtil.e("cannot write to cache file: " + cacheFile);
		}finally {
			AsyncDataLoader.closeQuietly(os);
		}

	}

	@SuppressWarnings("unchecked")
	public static <T extends Object> T loadObject(final Context act, final String cacheFile) {
		ObjectInputStream is = null;
		FileInputStream fis = null;
		try{
			fis = act.openFileInput(cacheFile);
			is = new ObjectInputStream(fis);
			return (T) is.readObject();
		}catch (final Exception e) {
			return null;
		}finally {
			AsyncDataLoader.closeQuietly(is);
			AsyncDataLoader.closeQuietly(fis);
		}
		
	}

}
