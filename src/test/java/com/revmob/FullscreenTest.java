/*
 * Tests the fullscreen path through RevMobDevs. It checks that the dialog shows the served image,
 * that tapping the image opens the click URL and closes the dialog, and that Close only closes it.
 * It also checks that createFullscreenAd returns to a background caller, and that a missing answer
 * or a missing click link shows nothing. The helpers find the image and the Close button by their
 * child index in the dialog's layout, matching the order Fullscreen.show adds them.
 */
package com.revmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.revmob.ads.LoadError;
import com.revmob.ads.fullscreen.Fullscreen;
import com.revmob.ads.fullscreen.FullscreenAdFetcher;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FullscreenTest extends StandInTestCase {
	/**
	 * An answer with both an image and a clicks link; the server also serves the ad.png it names.
	 */
	private static final String AD = "{\"fullscreen\":{\"links\":[{\"rel\":\"image\",\"href\":\"{base}/ad.png\"},"
			+ "{\"rel\":\"clicks\",\"href\":\"{base}/click\"}]}}";

	private Dialog awaitDialog() throws Exception {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static ViewGroup layoutOf(Dialog dialog) {
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void showFullscreenAdShowsTheImageWhichOpensTheClickUrlAndCloseClosesIt() throws Exception {
		serve("app", "fullscreens", AD);
		RevMobDevs.showFullscreenAd(activity, "app");
		Dialog dialog = awaitDialog();
		ImageView image = (ImageView) layoutOf(dialog).getChildAt(0);
		// 64 is the width the test expects for the copied ad.png, and "fullscreen" is the ad_size
		// the fullscreen fetch sends.
		assertEquals(64, image.getDrawable().getIntrinsicWidth());
		assertEquals("fullscreen", lastRequest().getString("ad_size"));

		image.performClick();
		// getNextStartedActivity consumes the intent, so the later assertNull sees only what Close
		// started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(server.base() + "/click", intent.getDataString());
		assertFalse(dialog.isShowing());

		RevMobDevs.showFullscreenAd(activity, "app");
		// First waits for a new dialog, because the dismissed first one stays the latest until the
		// second is created.
		await(() -> ShadowDialog.getLatestDialog() != dialog);
		Dialog second = awaitDialog();
		Button close = (Button) layoutOf(second).getChildAt(1);
		assertEquals("Close", close.getText().toString());
		close.performClick();
		assertFalse(second.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void createFullscreenAdBlocksTheCallerUntilBuiltAndShowsTheAdWhenItArrives() throws Exception {
		serve("app", "fullscreens", AD);
		AtomicReference<Fullscreen> created = new AtomicReference<>();
		// The call runs on a new thread. await keeps running the main looper, which the blocked
		// call needs in order to finish.
		new Thread(() -> created.set(RevMobDevs.createFullscreenAd(activity, "app"))).start();
		await(() -> created.get() != null);

		// Called on the test thread, which is the one that runs the main looper.
		created.get().show();
		assertNotNull(awaitDialog());
	}

	@Test
	public void noAdOrAnAdWithoutClickLinkShowsNothing() throws Exception {
		serve("noclick", "fullscreens", "{\"fullscreen\":{\"links\":[{\"rel\":\"image\",\"href\":\"{base}/ad.png\"}]}}");
		// unknown has no answer on the server and gives NO_RESPONSE; noclick's ad lacks a clicks
		// link and gives NO_AD.
		for (String appId : new String[] {"unknown", "noclick"}) {
			RevMobDevs.showFullscreenAd(activity, appId);
			// A Fullscreen whose own fetch fails must not show, even though show() was called
			// before the fetch ended.
			new Fullscreen(appId, activity).show();
			Recorder recorder = new Recorder();
			FullscreenAdFetcher.fetch(appId, activity, recorder);
			await(recorder::done);
			assertEquals(appId.equals("unknown") ? LoadError.NO_RESPONSE : LoadError.NO_AD, recorder.error);
		}
		// settle lets any late runOnUiThread posts run before the check that no dialog ever
		// appeared.
		settle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
