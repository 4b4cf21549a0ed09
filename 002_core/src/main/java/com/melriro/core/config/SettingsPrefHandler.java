/*
 * Keeps server settings in Preferences as JSON and caches the parsed SettingsResponse in memory.
 * setSettingsObject stores the object in the cache and serializes it. setSettingsJson stores raw
 * text and clears the cache, so the next getSetting re-parses it. getSetting looks keys up in the
 * map built by SettingsResponse.getResults. updateVersionIfNeed compares a server version with the
 * stored version and, while online, asks the activity to upgrade.
 */
package com.melriro.core.config;

import android.app.Activity;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melriro.core.BaseActivity;
import com.melriro.core.GlassesonMainActivity;
import com.melriro.core.NetworkReceiver;
import com.melriro.core.VersionOs;

public class SettingsPrefHandler implements  ISettingsHandler
{

	private Preferences preferences;
	private Gson gson;
	private SettingsResponse mSettingsResponse = null;

	public SettingsPrefHandler() {
		preferences = Preferences.getInstance();
		// Fields without @SerializedName are mapped to lower_case_with_underscores JSON names,
		// which matches how SettingsResponse names them.
		gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
	}

	@Override
	public void setSettingsJson(String settings) {
			// Clearing the cache makes the next getSetting parse the newly stored JSON instead of
			// returning stale values.
			this.mSettingsResponse = null;
			preferences.setSettings(settings);
	}

	@Override
	public void setSettingsObject(SettingsResponse settings)
	{
		this.mSettingsResponse = settings;
		String settingJson = gson.toJson(mSettingsResponse);
		preferences.setSettings(settingJson);
	}

	// empty or "0" values fall back to the default
	public <T> T getSetting(String key, T default_value)
	{
		if (mSettingsResponse == null)
		{
			// If nothing has been stored yet, fromJson gives null and the default is returned.
			mSettingsResponse = gson.fromJson(preferences.getSettings(),SettingsResponse.class);
		}
		// getResults builds a new map on each call, and for SettingsResponse it always has every
		// field key, even when the value is null.
		if (mSettingsResponse != null && mSettingsResponse.getResults().containsKey(key))
		{
			// Example: an int setting of 0 becomes "0" and the default is returned, while
			// image_quality 0.5 becomes "50.0" and is returned.
			String valueText = String.valueOf(mSettingsResponse.getResults().get(key));
			Log.v(SettingsPrefHandler.class.getSimpleName(),"getSetting key [" + key + "] value [" +  valueText + "]" );
			if (valueText.equals("") || valueText.equals("0"))
			{
				return default_value;
			}
			// Unchecked cast: values are boxed as Integer, Float, Long, Double, Boolean or String,
			// so T must match or the caller gets a ClassCastException.
			return (T)mSettingsResponse.getResults().get(key);
		}

		return default_value;

	}

	/**
	 * Returns false only when the device is online and the server version is newer; the activity
	 * must be both a BaseActivity and a GlassesonMainActivity for the casts to succeed.
	 */
	public boolean updateVersionIfNeed(Activity activity, String force_android_version) {

		if (NetworkReceiver.getInsatnce().isOnline()) {

			VersionOs serverVersion = new VersionOs(force_android_version);
			VersionOs currentVersion = new VersionOs(Preferences.getInstance().getVersion());

			// Only a compareTo result of exactly 1 triggers the upgrade path.
			if (serverVersion.compareTo(currentVersion)==1)
			{
				((BaseActivity) activity).onNeedUpgrade();
				((GlassesonMainActivity)activity).removeCameraFragments();
				return false;
			}
		}
		// Offline, or when the server version is not newer, the check passes without comparing
		// anything else.
		return true;
	}
}
