// Stand-in for Firebase Remote Config: no config server, so values are the defaults from an XML resource.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A fetch never brings anything new, so every value comes from the defaults given to
 * {@link #setDefaults(int)}: an XML resource of the form
 * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}.
 */
public class FirebaseRemoteConfig {

	private static final String TAG = "FirebaseRemoteConfig";
	private static FirebaseRemoteConfig instance;

	private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
	private final Map<String, String> defaults = new HashMap<String, String>();

	private FirebaseRemoteConfig() {
	}

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (instance == null) {
			instance = new FirebaseRemoteConfig();
		}
		return instance;
	}

	public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
		configSettings = settings;
	}

	public FirebaseRemoteConfigInfo getInfo() {
		return new FirebaseRemoteConfigInfo(configSettings);
	}

	/**
	 * Replaces the defaults with the entries of the given XML resource of the application.
	 */
	public synchronized void setDefaults(int xmlResourceId) {
		defaults.clear();

		Context context = ActivityThread.currentApplication();
		if (context == null) {
			Log.w(TAG, "No application context; defaults not loaded");
			return;
		}

		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getXml(xmlResourceId);
			String tag = null;
			String key = null;
			String value = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
					if ("entry".equals(tag)) {
						key = null;
						value = null;
					}
				} else if (event == XmlPullParser.TEXT) {
					if ("key".equals(tag)) {
						key = parser.getText().trim();
					} else if ("value".equals(tag)) {
						value = parser.getText();
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("entry".equals(parser.getName()) && key != null) {
						defaults.put(key, value != null ? value : "");
					}
					tag = null;
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "Could not read defaults", e);
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
	}

	/** Completes at once: fails with no network connection, else succeeds with nothing new. */
	public Task<Void> fetch(long cacheExpirationSeconds) {
		Context context = ActivityThread.currentApplication();
		NetworkInfo network = context == null ? null : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return Tasks.forException(new IOException("No network connection"));
		}
		return Tasks.forResult(null);
	}

	/** Returns false: nothing was ever fetched, so there is nothing to activate. */
	public boolean activateFetched() {
		return false;
	}

	/**
	 * True for the values "true", "1", "yes" or "on" (any case); false otherwise or for an unknown key.
	 */
	public synchronized boolean getBoolean(String key) {
		String value = defaults.get(key);
		if (value == null) {
			return false;
		}
		value = value.trim().toLowerCase(Locale.ROOT);
		return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
	}
}
