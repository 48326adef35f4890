/*
 * Turns a fetch's raw answer text into an Ad; AdFetcher.fetch calls build on its background
 * thread.
 */
package com.revmob.ads;

import android.app.Activity;

/**
 * Builds an ad from the ad server's answer.
 */
public abstract class AdBuilder
{
	protected Activity activity;

	public AdBuilder(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Returns null when the answer holds no ad that can be shown.
	 */
	public abstract Ad build(String json);
}
