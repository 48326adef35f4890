/*
 * Collects the device facts that every ad request sends and serializes them for
 * AdFetcher.getFetchEntity.
 */
package com.revmob.android;

import android.app.Activity;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts an ad request carries; none needs a permission.
 */
public class DeviceInformation
{
	/**
	 * Build fields are read when the object is created; the language needs the activity's
	 * configuration.
	 */
	private String manufacturer = Build.MANUFACTURER;
	private String model = Build.MODEL;
	private String osVersion = Build.VERSION.RELEASE;
	private String language;

	public DeviceInformation(Activity activity)
	{
		// Takes the configuration's first locale; getLocales needs API level 24 or later.
		this.language = activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
	}

	public JSONObject toJSON() throws JSONException
	{
		return new JSONObject()
			.put("manufacturer", manufacturer)
			.put("model", model)
			.put("os_version", osVersion)
			.put("language", language);
	}
}
