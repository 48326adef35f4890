/*
 * Shared fetch logic for all ad kinds. Subclasses build the request body with getFetchEntity and
 * pass a URL, the body, a builder and a listener to fetch. fetch posts from a new thread through
 * HTTPHelper. It reports a transport or status failure as NO_RESPONSE and a null build as NO_AD,
 * and otherwise hands the ad over. Every listener call happens on that new thread, never on the UI
 * thread.
 */
package com.revmob.ads;

import android.app.Activity;

import com.revmob.android.DeviceInformation;
import com.revmob.android.UserInformation;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad server for an ad and hands what it builds to a listener.
 */
public abstract class AdFetcher
{
	protected Activity activity;
	protected String appId;
	private HTTPHelper httpHelper;
	private DeviceInformation deviceInformation;
	private UserInformation userInformation;

	public AdFetcher(Activity activity, String appId, HTTPHelper httpHelper, DeviceInformation deviceInformation, UserInformation userInformation)
	{
		this.activity = activity;
		this.appId = appId;
		this.httpHelper = httpHelper;
		this.deviceInformation = deviceInformation;
		this.userInformation = userInformation;
	}

	/**
	 * The JSON request body: the device, the user and, unless it is null, the ad size.
	 */
	protected String getFetchEntity(String adSize)
	{
		try
		{
			// Example body: {"device":{...},"user":{"gender":0,"age":0},"ad_size":"320x50"}. A
			// null size, as popup requests send, leaves the ad_size key out.
			JSONObject entity = new JSONObject();
			entity.put("device", deviceInformation.toJSON());
			entity.put("user", userInformation.toJSON());
			if(adSize != null)
				entity.put("ad_size", adSize);
			return entity.toString();
		}
		catch(JSONException e)
		{
			// Rethrown unchecked so that callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * POSTs the entity on a background thread and calls the listener on that thread.
	 */
	protected void fetch(final String url, final String entity, final AdBuilder builder, final OnLoadListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String response;
				try
				{
					response = httpHelper.post(url, entity);
				}
				catch(IOException e)
				{
					listener.onAdNotReceived(LoadError.NO_RESPONSE, e.toString());
					return;
				}

				// build also runs on this background thread, and only its null result is reported
				// as NO_AD.
				Ad ad = builder.build(response);
				if(ad != null)
					listener.onAdReceived(ad);
				else
					listener.onAdNotReceived(LoadError.NO_AD, "The answer of " + url + " holds no ad");
			}
		}).start();
	}
}
