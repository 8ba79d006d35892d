/*
 * Reads SDK settings from two places. One is welrenex.properties on the classpath, loaded on first
 * use and then cached for the process. The other is the app manifest's meta-data, which holds the
 * config ID.
 */
package com.welrenex.android.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

class ConfigReader {
	private static Properties properties;
	
	/**
	 * Synchronized so the file is loaded by one caller only, even on concurrent first use.
	 */
	static synchronized String getValue(String key) {
		if (properties == null) {
			properties = new Properties();
			try (InputStream in = ConfigReader.class.getClassLoader().getResourceAsStream("welrenex.properties")) {
				properties.load(in);
			}
			catch (IOException e) {
				// A read failure becomes unchecked, so callers such as ApiClient need no handler
				// for it.
				throw new IllegalStateException("welrenex.properties cannot be read", e);
			}
		}
		return properties.getProperty(key);
	}
	
	static Bundle readMetadata(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
	}
	
	static String getConfigId(Context context) {
		try {
			return readMetadata(context).getString("com.welrenex.android.sdk.CONFIG_ID");
		}
		catch (PackageManager.NameNotFoundException e) {
			// The app's own package is looked up, and a lookup failure becomes unchecked.
			throw new IllegalStateException(e);
		}
	}
}
