/*
 * Parses the server reply for a notification ad into NotificationData and passes it to the ad
 * through updateWithData. The "local_notification" object and its "links" array are required,
 * since getJSONObject and getJSONArray throw JSONException when absent, while the other fields
 * fall back to defaults.
 */
package com.revmob.ads.notification.client;

import com.revmob.RevMobAdsListener;
import com.revmob.ads.internal.Ad;
import com.revmob.ads.internal.AdRevMobClientListener;
import com.revmob.internal.RMLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationClientListener extends AdRevMobClientListener {

	public NotificationClientListener(Ad ad, RevMobAdsListener publisherListener) {
		super(ad, publisherListener);
	}

	@Override
	public void handleResponse(String response) throws JSONException {
 
		JSONObject json = new JSONObject(response);
		json = json.getJSONObject("local_notification");
		JSONArray links = json.getJSONArray("links");
		
		// Both URLs come from helpers of the parent listener applied to the links array.
		String clickUrl = getClickUrl(links);
		String impressionUrl = getImpressionUrl(links);
		// The fire date stays a raw string here; a missing one stays null, so the alarm relies on
		// the caller's date or fires at once.
		String fireDate = optionalGetString(json, "fire_date", null);
		String message = optionalGetString(json, "message", "Free App of the Day!");
		String sound = optionalGetString(json, "sound", null);
		String alertAction = optionalGetString(json, "alert_action", "Download now");
		String acceptanceQuestion = optionalGetString(json, "acceptance_question", "Do you accept to receive ad notifications?");

		RMLog.i("Notification loaded");
		ad.updateWithData(new NotificationData(impressionUrl, clickUrl, publisherListener, fireDate, message, sound, alertAction, acceptanceQuestion));
	}

}
