/*
 * Base for every received ad. It keeps the click URL and the activity and opens the URL by
 * starting an ACTION_VIEW intent from that activity, so subclasses only add what they show.
 */
package com.revmob.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * An ad received from the ad server: the URL it opens and the activity that shows it.
 */
public abstract class Ad
{
	protected Activity activity;
	protected String clickUrl;

	public Ad(String clickUrl, Activity activity)
	{
		this.clickUrl = clickUrl;
		this.activity = activity;
	}

	public String getClickUrl()
	{
		return clickUrl;
	}

	/**
	 * Opens the click URL with an ACTION_VIEW intent.
	 */
	public void open()
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
	}
}
