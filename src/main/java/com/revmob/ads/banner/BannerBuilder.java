/*
 * Turns a fetched JSON response into a BannerAd by scanning the response's "banners" array.
 */
package com.revmob.ads.banner;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.revmob.ads.Ad;
import com.revmob.ads.AdWithImageBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerBuilder extends AdWithImageBuilder 
{
	public BannerBuilder(Activity activity)
	{
		super(activity);
	}

	@Override
	public Ad build(String json)
	{	
		// Any JSONException, including a missing "banners" or "links" key, ends the scan and
		// yields null, as does an array in which no banner qualifies.
		try
		{
			JSONObject receivedBanner = new JSONObject(json);
			JSONArray banners = receivedBanner.getJSONArray("banners"); 		
		
			// Returns the first banner that has both an image and a click URL
			for (int i=0; i < banners.length(); i++) 
			{
				JSONObject banner = (JSONObject) banners.get(i);
				JSONArray links = banner.getJSONArray("links");
				// Each candidate's image is downloaded before its click URL is checked, so a
				// banner skipped for lacking a click link still costs a download.
				Drawable bmp = retrieveDrawable(links);
				String clickUrl = getClickUrl(links );
				
				if(bmp != null && clickUrl != null)
					return new BannerAd(bmp, clickUrl, activity);
			}
		}
		catch(JSONException e)
		{
		}
		
		return null;
	}
}
