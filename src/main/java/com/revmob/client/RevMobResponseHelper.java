/*
 * Finds URLs in an ad response's JSON link array by their "rel" value and downloads an image over
 * HTTP into an Android Drawable; the click and image getters use the shared search.
 */
package com.revmob.client;

import android.graphics.drawable.Drawable;

import com.revmob.ads.HTTPHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class RevMobResponseHelper {

	private static int TIMEOUT_IN_SECONDS = 30;

	/**
	 * Returns the href of the first entry whose rel matches, or null if none does; an entry
	 * without rel or href throws JSONException.
	 */
	public static String getLinkByRel(JSONArray links, String rel)
			throws JSONException {
		for (int i = 0; i < links.length(); i++) {
			String relValue = links.getJSONObject(i).getString("rel");
			if (relValue.equals(rel)) {
				return links.getJSONObject(i).getString("href");
			}
		}
		return null;
	}

	public static String getClickUrl(JSONArray links) throws JSONException {
		return getLinkByRel(links, "clicks");
	}

	public static String getImageUrl(JSONArray links) throws JSONException {
		return getLinkByRel(links, "image");
	}

	public static Drawable downloadImage(String url) {
		HTTPHelper h = new HTTPHelper();
		h.setTimeout(TIMEOUT_IN_SECONDS);
		InputStream is = h.getAndReturnTheStream(url);
		Drawable drawable = Drawable.createFromStream(is, "src");
		// The stream is closed only after decoding, and close errors are ignored.
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
		}
		return drawable;
	}

}
