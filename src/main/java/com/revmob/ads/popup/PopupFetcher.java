/*
 * Parses a pop_up JSON response into a Popup that carries the popup's message and the href of its
 * first link.
 */
package com.revmob.ads.popup;

import android.app.Activity;

import com.revmob.ads.internal.Ad;
import com.revmob.ads.internal.AdFetcher;

import org.json.JSONException;
import org.json.JSONObject;

class PopupFetcher extends AdFetcher {
	public PopupFetcher(Activity activity, String url) {
		super(activity, url);
	}
	
	@Override
	public Ad build(String json) {
		try {
			JSONObject receivedPopUp = new JSONObject(json);
			String message = receivedPopUp.getJSONObject("pop_up").getString("message");
			String url = receivedPopUp.getJSONObject("pop_up").getJSONArray("links").getJSONObject(0).getString("href");
			return new Popup(activity, message, url);
		} catch (JSONException e) {
			// Non-JSON text, a missing key or an empty links array all end here, yielding null
			// instead of an ad.
			return null;
		}
	}
}
