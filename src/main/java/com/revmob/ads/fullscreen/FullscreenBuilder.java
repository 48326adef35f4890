/*
 * Parses the "fullscreen" object of a fetched response and returns a FullscreenAd only when its
 * links yield both a downloaded image and a click URL.
 */
package com.revmob.ads.fullscreen;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.revmob.ads.Ad;
import com.revmob.ads.AdWithImageBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullscreenBuilder extends AdWithImageBuilder
{	
	public FullscreenBuilder(Activity activity)
	{
		super(activity);
	}
	
 	@Override
	public Ad build(String json)
	{
		// Malformed JSON or a missing "fullscreen" or "links" key returns null instead of
		// throwing.
		try
		{
			JSONObject receivedFullscreen = new JSONObject(json);
			JSONArray links = receivedFullscreen.getJSONObject("fullscreen").getJSONArray("links");

			Drawable bmp = retrieveDrawable(links);
			String clickUrl = getClickUrl(links);

			if(bmp != null && clickUrl != null)
				return new FullscreenAd(bmp, clickUrl, activity);
		}
		catch(JSONException e)
		{
		}
		return null;
	}
}
