/*
 * Plays the part of an app that uses the ad library. It shows a fullscreen ad when it opens and
 * offers one method per button, each calling a RevMobDevs entry point or fetching a banner
 * directly. Results that listeners receive on fetch threads are kept in the two volatile fields,
 * so a driver on another thread can poll them; nothing in this class clears them.
 */
package com.revmob.example;

import android.app.Activity;
import android.os.Bundle;

import com.revmob.RevMobDevs;
import com.revmob.ads.Ad;
import com.revmob.ads.HTTPHelper;
import com.revmob.ads.LoadError;
import com.revmob.ads.OnLoadListener;
import com.revmob.ads.banner.BannerAd;
import com.revmob.ads.banner.BannerAdFetcher;
import com.revmob.ads.popup.Popup;
import com.revmob.android.DeviceInformation;
import com.revmob.android.UserInformation;

/**
 * An app's screen that shows ads, written as an app would: a fullscreen ad when it opens, and a
 * handler for each button that the user may press.
 */
public class ExampleActivity extends Activity
{
	/**
	 * Can be overridden with the revmob.example.appId system property, which is read once when the
	 * class loads, so it must be set before that.
	 */
	static final String APP_ID = System.getProperty("revmob.example.appId", "example-app");

	// What the app's listeners were handed.
	volatile BannerAd banner;
	/**
	 * Holds the last failure as "kind: error, message". It is written on a fetch's background
	 * thread and read from another thread, hence volatile.
	 */
	volatile String notReceived;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		RevMobDevs.showFullscreenAd(this, APP_ID);
	}

	public void onShowLaterFullscreenPressed()
	{
		// createFullscreenAd blocks until the UI thread has built the ad, so an app calls it off that thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				RevMobDevs.createFullscreenAd(ExampleActivity.this, APP_ID).show();
			}
		}).start();
	}

	public void onShowPopupPressed()
	{
		RevMobDevs.showPopup(this, APP_ID);
	}

	public void onPopupForUserPressed()
	{
		// Gender 1 and age 30 go into the request's user object. The listener runs on the fetch
		// thread, so the popup is shown via runOnUiThread.
		RevMobDevs.loadPopupWithUserAttributes(this, APP_ID, 1, 30, new OnLoadListener()
		{
			@Override
			public void onAdReceived(final Ad advertisement)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						((Popup) advertisement).show();
					}
				});
			}

			@Override
			public void onAdNotReceived(LoadError error, String message)
			{
				// Records the failure instead of showing anything.
				notReceived = "popup: " + error + ", " + message;
			}
		});
	}

	public void onBannerPressed()
	{
		// Builds the fetcher by hand with a 320x50 size and an unknown user (0, 0). A received
		// banner is only stored, never shown.
		new BannerAdFetcher(this, APP_ID, new HTTPHelper(), new DeviceInformation(this), new UserInformation(0, 0))
			.fetch("320x50", new OnLoadListener()
			{
				@Override
				public void onAdReceived(Ad advertisement)
				{
					banner = (BannerAd) advertisement;
				}

				@Override
				public void onAdNotReceived(LoadError error, String message)
				{
					notReceived = "banner: " + error + ", " + message;
				}
			});
	}
}
