/*
 * Tests popups through RevMobDevs: the shown dialog's message and buttons, and what load requests
 * send. It also checks that an empty links list, malformed JSON or an error status reach
 * onAdNotReceived while showing nothing.
 */
package com.revmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.revmob.ads.LoadError;
import com.revmob.ads.popup.Popup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PopupTest extends StandInTestCase {
	/**
	 * A popup answer: the message the dialog shows and a clicks link that OK opens.
	 */
	private static final String POPUP = "{\"pop_up\":{\"message\":\"Play now\",\"links\":[{\"rel\":\"clicks\",\"href\":\"{base}/go\"}]}}";

	private AlertDialog awaitAnotherDialog(AlertDialog previous) throws Exception {
		// The previous dialog is passed so that a dismissed one, still the latest, isn't taken for
		// the new one.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void showPopupShowsTheMessageWhoseButtonsOpenTheUrlOrClose() throws Exception {
		serve("app", "pop_ups", POPUP);
		RevMobDevs.showPopup(activity, "app");
		AlertDialog dialog = awaitAnotherDialog(null);
		assertEquals("Play now", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the looper so the click is handled before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(server.base() + "/go", intent.getDataString());

		RevMobDevs.showPopup(activity, "app");
		AlertDialog second = awaitAnotherDialog(dialog);
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(second.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void loadPopupSendsTheUserAttributesAndNoAdSize() throws Exception {
		serve("app", "pop_ups", POPUP);
		Recorder recorder = new Recorder();
		// Gender 2 and age 31 must appear in the request's user object.
		RevMobDevs.loadPopupWithUserAttributes(activity, "app", 2, 31, recorder);
		await(recorder::done);
		assertEquals("Play now", ((Popup) recorder.ad).getMessage());
		JSONObject request = lastRequest();
		assertEquals(2, request.getJSONObject("user").getInt("gender"));
		assertEquals(31, request.getJSONObject("user").getInt("age"));
		// Popup requests pass no ad size, so the key is absent.
		assertFalse(request.has("ad_size"));
		// The device object carries the Build values of the device the test runs on.
		assertEquals(android.os.Build.MODEL, request.getJSONObject("device").getString("model"));

		Recorder defaults = new Recorder();
		RevMobDevs.loadPopup(activity, "app", defaults);
		await(defaults::done);
		// loadPopup without attributes sends both as 0.
		assertEquals("{\"gender\":0,\"age\":0}", lastRequest().getJSONObject("user").toString());
	}

	@Test
	public void emptyLinksMalformedJsonOrAnErrorStatusReachOnAdNotReceivedAndShowNothing() throws Exception {
		// An empty links array gives no click URL, and the test expects NO_AD.
		serve("nolinks", "pop_ups", "{\"pop_up\":{\"message\":\"Play now\",\"links\":[]}}");
		// Truncated JSON must also end as NO_AD rather than an exception.
		serve("malformed", "pop_ups", "{\"pop_up\":");
		for (String appId : new String[] {"nolinks", "malformed", "unknown"}) {
			// showPopup uses the shared listener, which drops failures; the check after settle
			// confirms it showed nothing.
			RevMobDevs.showPopup(activity, appId);
			Recorder recorder = new Recorder();
			RevMobDevs.loadPopup(activity, appId, recorder);
			await(recorder::done);
			assertEquals(appId.equals("unknown") ? LoadError.NO_RESPONSE : LoadError.NO_AD, recorder.error);
		}
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
