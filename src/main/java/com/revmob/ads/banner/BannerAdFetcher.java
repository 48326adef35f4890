/*
 * Requests banner ads. fetch builds the banners endpoint path for this app and turns it into an
 * https URL. It asks the parent for a request body for the given size, then passes these with a
 * BannerBuilder to the inherited fetch.
 */
package com.revmob.ads.banner;

import android.app.Activity;

import com.revmob.ads.AdBuilder;
import com.revmob.ads.AdFetcher;
import com.revmob.ads.EnvironmentConfig;
import com.revmob.ads.HTTPHelper;
import com.revmob.ads.OnLoadListener;
import com.revmob.android.DeviceInformation;
import com.revmob.android.UserInformation;

public class BannerAdFetcher extends AdFetcher
{
	public BannerAdFetcher(Activity activity, String appId, HTTPHelper httpHelper, DeviceInformation deviceInformation, UserInformation userInformation)
	{
		super(activity, appId, httpHelper, deviceInformation, userInformation);
	}	
	
	public void fetch(String adSize, OnLoadListener listener)
	{
		String apiPath = "api/v4/mobile_apps/" + appId + "/banners/fetch.json";
		String url = EnvironmentConfig.getFullServerUrl("https", apiPath);
		String entity = getFetchEntity(adSize);
		AdBuilder adBuilder = new BannerBuilder(activity);
		fetch(url, entity, adBuilder, listener);
	}
}
