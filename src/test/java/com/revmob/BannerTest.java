/*
 * Tests banner fetching against a served banners.json: which banner is chosen, what the request
 * carries, and the NO_AD outcome when no banner qualifies. The assertions expect a {base}
 * placeholder in an href to resolve to server.base().
 */
package com.revmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.revmob.ads.HTTPHelper;
import com.revmob.ads.LoadError;
import com.revmob.ads.banner.BannerAd;
import com.revmob.ads.banner.BannerAdFetcher;
import com.revmob.android.DeviceInformation;
import com.revmob.android.UserInformation;

import org.junit.Test;

public class BannerTest extends StandInTestCase {
	/**
	 * Fetches a 320x50 banner for a user of gender 1 and age 20, then waits until the recorder
	 * holds either an ad or an error.
	 */
	private Recorder fetch(String appId) throws Exception {
		Recorder recorder = new Recorder();
		new BannerAdFetcher(activity, appId, new HTTPHelper(), new DeviceInformation(activity), new UserInformation(1, 20))
				.fetch("320x50", recorder);
		await(recorder::done);
		return recorder;
	}

	@Test
	public void fetchSendsTheSizeAndHandsOverTheFirstBannerWithImageAndClickUrl() throws Exception {
		// Only the third and fourth entries have both links. The test expects the third, so the
		// first complete banner wins, whatever the order of the rel entries inside it.
		serve("app", "banners", "{\"banners\":["
				+ "{\"links\":[{\"rel\":\"image\",\"href\":\"{base}/ad.png\"}]},"
				+ "{\"links\":[{\"rel\":\"clicks\",\"href\":\"{base}/no-image\"}]},"
				+ "{\"links\":[{\"rel\":\"clicks\",\"href\":\"{base}/third\"},{\"rel\":\"image\",\"href\":\"{base}/ad.png\"}]},"
				+ "{\"links\":[{\"rel\":\"image\",\"href\":\"{base}/ad.png\"},{\"rel\":\"clicks\",\"href\":\"{base}/fourth\"}]}]}");
		BannerAd banner = (BannerAd) fetch("app").ad;
		assertEquals(server.base() + "/third", banner.getClickUrl());
		// 96 is the height the test expects for the served ad.png.
		assertEquals(96, banner.getImage().getIntrinsicHeight());
		assertEquals("320x50", lastRequest().getString("ad_size"));
		assertEquals(20, lastRequest().getJSONObject("user").getInt("age"));
	}

	@Test
	public void noBannerWithBothImageAndClickUrlReachesOnAdNotReceived() throws Exception {
		// The first entry's image is not on the server and the second has no clicks link, so
		// neither can be built.
		serve("app", "banners", "{\"banners\":[{\"links\":[{\"rel\":\"image\",\"href\":\"{base}/missing.png\"},"
				+ "{\"rel\":\"clicks\",\"href\":\"{base}/go\"}]},{\"links\":[{\"rel\":\"image\",\"href\":\"{base}/ad.png\"}]}]}");
		Recorder recorder = fetch("app");
		assertNull(recorder.ad);
		assertEquals(LoadError.NO_AD, recorder.error);
	}
}
