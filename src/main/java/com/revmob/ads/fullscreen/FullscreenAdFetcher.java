/*
 * Requests fullscreen ads. The static fetch puts a new HTTP helper, device information and zeroed
 * user information into a new fetcher. The instance fetch builds the fullscreens endpoint URL, a
 * request body for the fixed "fullscreen" size and a FullscreenBuilder. It hands these to the
 * inherited fetch.
 */
package com.revmob.ads.fullscreen;

import android.app.Activity;

import com.revmob.ads.AdBuilder;
import com.revmob.ads.AdFetcher;
import com.revmob.ads.EnvironmentConfig;
import com.revmob.ads.HTTPHelper;
import com.revmob.ads.OnLoadListener;
import com.revmob.android.DeviceInformation;
import com.revmob.android.UserInformation;

public class FullscreenAdFetcher extends AdFetcher
{	
	private static final String FULLSCREEN_AD_SIZE = "fullscreen";
	
	public FullscreenAdFetcher(Activity activity, String appId, HTTPHelper httpHelper, DeviceInformation deviceInformation, UserInformation userInformation)
	{
		super(activity, appId, httpHelper, deviceInformation, userInformation);
	}

	public static void fetch(final String appId, final Activity activity, final OnLoadListener listener)
	{
		HTTPHelper httpHelper = new HTTPHelper();
		DeviceInformation device = new DeviceInformation(activity);
		// Gender and age are both 0 here, the same defaults the popup path uses.
		UserInformation user = new UserInformation(0, 0);
			
		FullscreenAdFetcher fetcher = new FullscreenAdFetcher(activity, appId, httpHelper, device, user);
		fetcher.fetch(listener);
	}

	public void fetch(OnLoadListener listener)
	{	
		String apiPath = "api/v4/mobile_apps/" + appId + "/fullscreens/fetch.json";
		String url = EnvironmentConfig.getFullServerUrl("https", apiPath);
		String entity = getFetchEntity(FULLSCREEN_AD_SIZE);
		AdBuilder adBuilder = new FullscreenBuilder(activity);
		fetch(url, entity, adBuilder, listener);
	}
}
