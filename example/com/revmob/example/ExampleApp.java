/*
 * Drives ExampleActivity one button at a time under Robolectric. It starts an AdServer on a free
 * port over the chosen ads folder and points the library at it through the server address property
 * and a default HTTPS socket factory. Each step presses a button, polls the main looper until a
 * dialog or listener result appears, and prints it. It then taps something and prints which
 * intent, if any, the activity started. The wait helpers take the previous dialog, because the
 * shadow's latest dialog stays set after a dialog closes. Nothing fails the run; a missing ad is
 * only reported.
 */
package com.revmob.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.revmob.ads.EnvironmentConfig;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.AdServer;

/**
 * Starts the example app under Robolectric, its host here, against the stand-in ad server, and
 * prints what its user would see. Run it with: mvn -B -q test -Dtest=ExampleApp
 * (-Drevmob.example.appId=ID and -Drevmob.example.ads=DIR choose other ads; the default is stubs/ads).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp
{
	private ExampleActivity activity;

	@Test
	public void run() throws Exception
	{
		// Port 0 lets the server pick a free port; address() then gives the host:port that
		// EnvironmentConfig puts into every request URL.
		AdServer server = AdServer.start(0, Paths.get(System.getProperty("revmob.example.ads", "stubs/ads")));
		System.setProperty(EnvironmentConfig.SERVER_ADDRESS_PROPERTY, server.address());
		// Every HttpsURLConnection opened from now on uses AdServer's client SSL context, so the
		// library's requests reach the local server through it.
		HttpsURLConnection.setDefaultSSLSocketFactory(AdServer.clientContext().getSocketFactory());
		System.out.println("== Example app, app id " + ExampleActivity.APP_ID + ", stand-in ad server at " + server.base());
		try
		{
			// setup() runs onCreate, which already starts the fullscreen fetch, so the first wait
			// only has to watch for that dialog.
			activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
			Dialog fullscreen = awaitDialog(null, "Opened the app");
			if(fullscreen != null)
			{
				// Child 0 of the ad's FrameLayout is the image and child 1 is the Close button, in
				// the order Fullscreen.show adds them.
				layoutOf(fullscreen).getChildAt(0).performClick();
				printTap("the fullscreen ad's image");
			}

			activity.onShowLaterFullscreenPressed();
			// Passing the first dialog makes the wait ignore it even while it is still the latest.
			Dialog later = awaitDialog(fullscreen, "Pressed 'fullscreen ad later'");
			if(later != null)
			{
				layoutOf(later).getChildAt(1).performClick();
				System.out.println("  Tapped Close: the fullscreen ad is " + (later.isShowing() ? "still showing" : "closed"));
			}

			activity.onShowPopupPressed();
			AlertDialog popup = awaitPopup(null, "Pressed 'popup'");
			if(popup != null)
			{
				popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				printTap("OK");
			}

			activity.onPopupForUserPressed();
			AlertDialog userPopup = awaitPopup(popup, "Pressed 'popup for a 30 year old user'");
			// The user popup's fetch can fail. Printing here shows what its listener got and
			// clears the field before the banner step.
			printNotReceived();
			if(userPopup != null)
			{
				userPopup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				// Lets the looper process the click before isShowing is read.
				idle();
				System.out.println("  Tapped Cancel: the popup is " + (userPopup.isShowing() ? "still showing" : "closed"));
			}

			activity.onBannerPressed();
			System.out.println("Pressed 'banner':");
			// The banner is checked again after the wait, because the wait also ends on a failure
			// or a timeout.
			if(waitFor(() -> activity.banner != null || activity.notReceived != null) && activity.banner != null)
			{
				System.out.println("  Banner received: a " + activity.banner.getImage().getIntrinsicWidth() + "x"
						+ activity.banner.getImage().getIntrinsicHeight() + " image, click URL " + activity.banner.getClickUrl());
				// open() starts an ACTION_VIEW intent from the activity; printTap reports it.
				activity.banner.open();
				printTap("the banner");
			}
			else
				System.out.println("  No banner arrived");
			printNotReceived();
		}
		finally
		{
			// Stops the server even when a step throws.
			server.stop();
		}
	}

	/**
	 * Returns the newest showing dialog that is not previous, or null once waitFor's three seconds
	 * run out.
	 */
	private Dialog awaitDialog(Dialog previous, String action) throws Exception
	{
		System.out.println(action + ":");
		boolean shown = waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
		System.out.println(shown ? "  A fullscreen ad is showing, with its image and a Close button" : "  No fullscreen ad arrived");
		return shown ? ShadowDialog.getLatestDialog() : null;
	}

	/**
	 * A failure recorded in notReceived ends the wait early and counts as no popup, even if a
	 * dialog also showed. notReceived stays set so that printNotReceived can report it.
	 */
	private AlertDialog awaitPopup(AlertDialog previous, String action) throws Exception
	{
		System.out.println(action + ":");
		if(!waitFor(() -> activity.notReceived != null
				|| ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog().isShowing())
				|| activity.notReceived != null)
		{
			System.out.println("  No popup arrived");
			return null;
		}
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		// The negative and positive buttons are Cancel and OK, as Popup.show sets them.
		System.out.println("  A popup says: \"" + shadowOf(popup).getMessage() + "\" [" + popup.getButton(DialogInterface.BUTTON_NEGATIVE).getText()
				+ "] [" + popup.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
		return popup;
	}

	private void printNotReceived()
	{
		if(activity.notReceived != null)
			System.out.println("  The app's listener was told: " + activity.notReceived);
		// Cleared so that a later step's failure isn't mixed up with this one.
		activity.notReceived = null;
	}

	private static ViewGroup layoutOf(Dialog dialog)
	{
		// android.R.id.content holds the content view; its first child is the FrameLayout that
		// setContentView added.
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void printTap(String what)
	{
		idle();
		// getNextStartedActivity consumes the intent, so each tap sees only what it started; null
		// means nothing was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		System.out.println("  Tapped " + what + ": " + (intent == null ? "nothing started" : "started " + intent.getAction() + " " + intent.getDataString()));
	}

	private static void idle()
	{
		// Runs the tasks queued on the main looper, such as runOnUiThread posts from fetch
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the app's main looper until the condition holds, for three seconds at most. */
	private static boolean waitFor(Callable<Boolean> condition) throws Exception
	{
		// Unlike StandInTestCase.await, a timeout here returns false instead of failing, so the
		// app moves on to the next step.
		long end = System.currentTimeMillis() + 3000;
		while(!condition.call())
		{
			if(System.currentTimeMillis() > end)
				return false;
			idle();
			// The short sleep gives fetch threads time to answer between looper runs.
			Thread.sleep(10);
		}
		return true;
	}
}
