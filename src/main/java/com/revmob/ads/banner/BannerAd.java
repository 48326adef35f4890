/*
 * Holds a banner's image drawable next to the click URL it inherits from Ad. Unlike the other ad
 * types it has no show method, so the app places the image itself.
 */
package com.revmob.ads.banner;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.revmob.ads.Ad;

/**
 * A banner's image and click URL, for the app to show and to open with open().
 */
public class BannerAd extends Ad
{
	private Drawable image;

	public BannerAd(Drawable image, String clickUrl, Activity activity)
	{
		super(clickUrl, activity);
		this.image = image;
	}

	public Drawable getImage()
	{
		return image;
	}
}
