/*
 * Turns a server JSON response into a LinkAd for the fetcher's activity, returning null when the
 * response cannot be parsed.
 */
package com.revmob.ads.link;

import android.app.Activity;

import com.revmob.ads.internal.Ad;
import com.revmob.ads.internal.AdFetcher;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkFetcher extends AdFetcher {
	public LinkFetcher(Activity activity, String url) {
		super(activity, url);	
	}
	
	@Override
	public Ad build(String response) {
		try {
			JSONObject receivedLink = new JSONObject(response);
			// Reads the href of the first entry in anchor.links; a missing key or an empty array
			// throws JSONException.
			String url = receivedLink.getJSONObject("anchor").getJSONArray("links").getJSONObject(0).getString("href");
			return new LinkAd(activity, url);
		} catch (JSONException e) {
			return null;
		}
	}
}
