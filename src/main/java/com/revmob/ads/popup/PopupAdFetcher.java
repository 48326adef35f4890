/*
 * Requests popup ads. fetch builds the pop_ups endpoint URL for this app and passes it, with a
 * request body and a PopupBuilder, to the inherited fetch.
 */
package com.revmob.ads.popup;

import android.app.Activity;

import com.revmob.ads.AdBuilder;
import com.revmob.ads.AdFetcher;
import com.revmob.ads.EnvironmentConfig;
import com.revmob.ads.HTTPHelper;
import com.revmob.ads.OnLoadListener;
import com.revmob.android.DeviceInformation;
import com.revmob.android.UserInformation;

public class PopupAdFetcher extends AdFetcher 
{
	public PopupAdFetcher(Activity activity, String appId, HTTPHelper httpHelper, DeviceInformation deviceInformation, UserInformation userInformation)
	{
		super(activity, appId, httpHelper, deviceInformation, userInformation);
	}
	
	public void fetch(OnLoadListener listener)
	{
		String apiPath = "api/v4/mobile_apps/" + appId + "/pop_ups/fetch.json";
		String url = EnvironmentConfig.getFullServerUrl("https", apiPath);
		// Unlike the banner and fullscreen fetchers, no size is sent; null is passed in its place.
		String entity = getFetchEntity(null);
		AdBuilder adBuilder = new PopupBuilder(activity);
		fetch(url, entity, adBuilder, listener);
	}
}
