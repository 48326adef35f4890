/*
 * Shows a fullscreen ad as a Dialog whose FrameLayout holds the image at child 0 and the Close
 * button at child 1. It is either given a loaded ad or fetches one itself. show() may be called
 * before the fetch ends; it then sets showWhenLoaded, and adArrived later posts show() to the UI
 * thread. Both methods synchronize on the instance, so the ad and the flag change together between
 * the fetch thread and the UI thread.
 */
package com.revmob.ads.fullscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.revmob.ads.Ad;
import com.revmob.ads.LoadError;
import com.revmob.ads.OnLoadListener;

/**
 * Shows a fullscreen ad over its activity: the ad's image, which opens the click URL when tapped,
 * and a Close button.
 */
public class Fullscreen
{
	private Activity activity;
	private FullscreenAd ad;
	/**
	 * Set by a show() that comes too early; tells adArrived to show the ad as soon as it is
	 * stored.
	 */
	private boolean showWhenLoaded = false;

	public Fullscreen(Activity activity, FullscreenAd ad)
	{
		this.activity = activity;
		this.ad = ad;
	}

	/**
	 * Loads its own ad; if none arrives, show() shows nothing.
	 */
	public Fullscreen(String appId, Activity activity)
	{
		this.activity = activity;
		// The listener runs on the fetch thread. A failure is ignored, so ad stays null and show()
		// only ever sets the flag.
		FullscreenAdFetcher.fetch(appId, activity, new OnLoadListener()
		{
			@Override
			public void onAdReceived(Ad advertisement)
			{
				adArrived((FullscreenAd) advertisement);
			}

			@Override
			public void onAdNotReceived(LoadError error, String message)
			{
			}
		});
	}

	private synchronized void adArrived(FullscreenAd ad)
	{
		this.ad = ad;
		if(showWhenLoaded)
		{
			// Posted rather than called, because adArrived runs on the fetch thread and the dialog
			// is built on the UI thread.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					show();
				}
			});
		}
	}

	/**
	 * Shows the ad at once if it is loaded, else as soon as it arrives. Call it on the UI thread.
	 */
	public synchronized void show()
	{
		if(ad == null)
		{
			showWhenLoaded = true;
			return;
		}

		// Each call builds a new dialog, so calling show twice puts up two dialogs.
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout layout = new FrameLayout(activity);

		ImageView image = new ImageView(activity);
		image.setImageDrawable(ad.getImage());
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ad.open();
				// Opening the URL also closes the ad.
				dialog.dismiss();
			}
		});
		layout.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		dialog.setContentView(layout);
		dialog.show();
	}
}
