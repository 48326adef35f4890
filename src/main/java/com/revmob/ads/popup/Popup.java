/*
 * Holds a popup ad's message and click URL and shows them as an AlertDialog with OK and Cancel
 * buttons. The shared listener is for fetches whose result should simply be displayed: it moves
 * from the fetch thread to the popup activity's UI thread before calling show().
 */
package com.revmob.ads.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.revmob.ads.Ad;
import com.revmob.ads.LoadError;
import com.revmob.ads.OnLoadListener;

/**
 * A popup ad: a dialog with the ad's message, whose OK button opens the ad's URL.
 */
public class Popup extends Ad
{
	/**
	 * Shows a received popup on its activity's UI thread; shows nothing when none arrives.
	 */
	public static final OnLoadListener SHOW_IN_UI_THREAD_ON_SUCCESS_LISTENER = new OnLoadListener()
	{
		@Override
		public void onAdReceived(Ad advertisement)
		{
			// The cast expects the fetch that uses this listener to build Popups.
			final Popup popup = (Popup) advertisement;
			popup.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					popup.show();
				}
			});
		}

		// Failures are dropped, so nothing is shown and nothing is reported.
		@Override
		public void onAdNotReceived(LoadError error, String message)
		{
		}
	};

	private String message;

	public Popup(String message, String url, Activity activity)
	{
		super(url, activity);
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}

	/**
	 * Call it on the UI thread.
	 */
	public void show()
	{
		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Starts Ad's ACTION_VIEW intent; AlertDialog buttons also dismiss the dialog
					// after the click.
					open();
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
	}
}
