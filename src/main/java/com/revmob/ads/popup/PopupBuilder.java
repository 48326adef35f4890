/*
 * Builds a Popup from the message and from the first link's href inside the response's "pop_up"
 * object.
 */
package com.revmob.ads.popup;

import android.app.Activity;

import com.revmob.ads.Ad;
import com.revmob.ads.AdBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupBuilder extends AdBuilder
{
	public PopupBuilder(Activity activity)
	{
		super(activity);
	}
	
	@Override
	public Ad build(String json)
	{
		try
		{
			JSONObject receivedPopUp = new JSONObject(json);
			String message = receivedPopUp.getJSONObject("pop_up").getString("message");
			// Only index 0 of links is used, and its rel is not checked; an empty links array
			// throws JSONException, and the method then returns null.
			String url = receivedPopUp.getJSONObject("pop_up").getJSONArray("links").getJSONObject(0).getString("href");

			return new Popup(message, url, activity);
		}
		catch(JSONException e)
		{
		}
		return null;
	}
}
