/*
 * Static entry points that start ad requests for an activity. The fullscreen and popup paths each
 * give a fetcher a new HTTP helper, device information and user information, along with an
 * OnLoadListener. showFullscreenAd supplies its own listener, which builds the ad and shows it on
 * the UI thread. The popup methods pass the caller's listener through, or a shared one from Popup.
 */
package com.revmob;

import android.app.Activity;
import android.util.Log;

import com.revmob.ads.Ad;
import com.revmob.ads.HTTPHelper;
import com.revmob.ads.LoadError;
import com.revmob.ads.OnLoadListener;
import com.revmob.ads.fullscreen.Fullscreen;
import com.revmob.ads.fullscreen.FullscreenAd;
import com.revmob.ads.fullscreen.FullscreenAdFetcher;
import com.revmob.ads.popup.Popup;
import com.revmob.ads.popup.PopupAdFetcher;
import com.revmob.android.DeviceInformation;
import com.revmob.android.UserInformation;

public class RevMobDevs
{
	public static void showFullscreenAd(final Activity activity, final String appId)
	{
		FullscreenAdFetcher.fetch(appId, activity, new OnLoadListener()
		{
			@Override
			public void onAdReceived(final Ad advertisement)
			{
				// The Fullscreen is created and shown through runOnUiThread so that this work does
				// not run on whatever thread delivers the callback.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// A RuntimeException thrown while building or showing is logged with its
						// stack trace instead of being rethrown, so a bad ad does not crash the UI
						// thread.
						try
						{
							// The cast assumes the fullscreen fetcher delivers a FullscreenAd; any
							// other Ad type throws ClassCastException, which the catch below logs.
							Fullscreen fs = new Fullscreen(activity, (FullscreenAd)advertisement);
							fs.show();
						}
						catch(RuntimeException e)
						{
							Log.e("RevMob", e.toString(), e);
						}
					}							
				});				
			}
			
			@Override
			public void onAdNotReceived(LoadError error, String message)
			{
			}
		});
	}
	
	/**
	 * Builds the fullscreen ad on the UI thread and blocks until it is created.
	 */
	public static Fullscreen createFullscreenAd(final Activity activity, final String appId)
	{
		BlockingOnUIRunnable<Fullscreen> b = new BlockingOnUIRunnable<Fullscreen>(activity, new BlockingOnUIRunnableListener<Fullscreen>()
		{
			public Fullscreen onRunOnUIThread()
			{	
				return new Fullscreen(appId, activity);
			}
		});
			
		return b.startOnUiAndWait();
	}
	
	public static void showPopup(Activity activity, String appId)
	{
		// Delegates with a shared listener constant from Popup instead of one the caller supplies.
		loadPopup(activity, appId, Popup.SHOW_IN_UI_THREAD_ON_SUCCESS_LISTENER);
	}
	
	public static void loadPopup(Activity activity, String appId, OnLoadListener listener)
	{
		// Gender and age both default to 0 in the UserInformation that is passed on.
		loadPopupWithUserAttributes(activity, appId, 0, 0, listener);
	}
	
	public static void loadPopupWithUserAttributes(Activity activity, String appId, int gender, int age, OnLoadListener listener)
	{
		HTTPHelper httpHelper = new HTTPHelper();
		DeviceInformation device = new DeviceInformation(activity);
		UserInformation user = new UserInformation(gender, age);
			
		PopupAdFetcher fetcher = new PopupAdFetcher(activity, appId, httpHelper, device, user);
		fetcher.fetch(listener);
	}
}
