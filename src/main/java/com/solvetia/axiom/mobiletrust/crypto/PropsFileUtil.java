/*
 * Keeps one Properties set in memory and moves it between key/value text files and callers.
 * LoadFile fills the shared properties field and GetProperty reads from it. The merge methods copy
 * new entries into the field, then rewrite a whole file with the merged set. The Directly variants
 * work on a separate Properties object and leave the field alone. Each method catches its own
 * exceptions and reports failure as false or null.
 */
package com.solvetia.axiom.mobiletrust.crypto;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class PropsFileUtil {
 
	private Context g_mContext;

	/**
	 * Shared by LoadFile, GetProperty and the merging writers; loading adds entries to it without
	 * clearing keys already held.
	 */
	public Properties properties = new Properties();

	public PropsFileUtil(Context mContext) {
		g_mContext = mContext;
	}

	public boolean LoadFile(String filename) {
		try {
			// Opens the name inside the app's private files directory; a missing file lands in the
			// catch and gives false.
			FileInputStream fis = g_mContext.openFileInput(filename);
			properties.load(fis);
			fis.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	public Properties LoadFileDirectly(String filename) {
		try {
			Properties props = new Properties();
			FileInputStream fis = g_mContext.openFileInput(filename);
			props.load(fis);
			fis.close();
			return props;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public String GetProperty(String key) {
		String value = null;

		try {
			value = properties.getProperty(key);

			return value;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public boolean AddProperties(HashMap props, String filename) {
		try {
			
			// If a later key or value is not a String, or a value is null, the exception returns
			// false, but entries set before it stay merged in memory and the file is not written.
			for (Iterator it = props.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				String value = (String) props.get(key);
				properties.setProperty(key, value);
			}
			// MODE_PRIVATE truncates the file, so it ends up holding the full merged set, not just
			// the new entries.
			FileOutputStream fos = g_mContext.openFileOutput(filename, Context.MODE_PRIVATE);
			properties.store(fos, "DO NOT TAMPER OR DELETE OR EDIT THIS FILE.");
			fos.close();
			
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	public boolean AddPropertiesDirectly(Properties props, String filename) {
		try {
			
			FileOutputStream fos = g_mContext.openFileOutput(filename, Context.MODE_PRIVATE);
			props.store(fos, "DO NOT TAMPER OR DELETE OR EDIT THIS FILE.");
			fos.close();
			
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	public boolean ReplaceProperties(HashMap props, String filename) {
		try {

			for (Iterator it = props.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				String value = (String) props.get(key);
				properties.setProperty(key, value);
			}
			// Unlike the Context-based writers, this opens filename as a plain path rather than
			// inside the app's private files directory.
			FileOutputStream fos = new FileOutputStream(filename);
			properties.store(fos, "DO NOT TAMPER OR DELETE OR EDIT THIS FILE.");
			fos.close();
			
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	public boolean AddProperties(Properties props, String filename) {
		try {

			for (Iterator it = props.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				String value = (String) props.get(key);
				properties.setProperty(key, value);
			}
			FileOutputStream fos = new FileOutputStream(filename);
			properties.store(fos, "DO NOT TAMPER OR DELETE OR EDIT THIS FILE.");
			fos.close();
			
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	


}
