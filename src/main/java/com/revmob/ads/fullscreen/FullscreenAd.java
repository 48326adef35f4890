/*
 * Holds a fetched fullscreen ad: its image drawable plus the inherited click URL, both read by
 * Fullscreen.show.
 */
package com.revmob.ads.fullscreen;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.revmob.ads.Ad;

public class FullscreenAd extends Ad
{
	private Drawable image;

	public FullscreenAd(Drawable image, String clickUrl, Activity activity)
	{
		super(clickUrl, activity);
		this.image = image;
	}

	public Drawable getImage()
	{
		return image;
	}
}
