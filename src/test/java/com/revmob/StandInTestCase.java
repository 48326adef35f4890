/*
 * Base class for the library tests. Before each test it copies ad.png into a temporary folder and
 * starts an AdServer on a free port over that folder. It then points the library's server address
 * and the default HTTPS socket factory at that server and builds a plain Activity. After each test
 * it undoes these global settings so that tests don't leak into one another. Tests write answers
 * with serve, read what the library sent with lastRequest, and wait for background fetches with
 * await and settle.
 */
package com.revmob;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.revmob.ads.Ad;
import com.revmob.ads.EnvironmentConfig;
import com.revmob.ads.LoadError;
import com.revmob.ads.OnLoadListener;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

/** Runs each test against a fresh stand-in ad server that serves a folder the test fills. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected AdServer server;
	protected Activity activity;
	private Path ads;
	/**
	 * The default factory from before the test, restored in stopStandIn because the setting is
	 * global to the JVM.
	 */
	private SSLSocketFactory platformFactory;

	@Before
	public void startStandIn() throws Exception {
		ads = folder.getRoot().toPath();
		// A relative path, so the tests must run from the directory that holds stubs/ads.
		Files.copy(Paths.get("stubs/ads/example-app/ad.png"), ads.resolve("ad.png"));
		server = AdServer.start(0, ads);
		System.setProperty(EnvironmentConfig.SERVER_ADDRESS_PROPERTY, server.address());
		platformFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(AdServer.clientContext().getSocketFactory());
		// setup() drives the activity through its creation lifecycle so that it can show dialogs
		// and start intents.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopStandIn() {
		server.stop();
		HttpsURLConnection.setDefaultSSLSocketFactory(platformFactory);
		System.clearProperty(EnvironmentConfig.SERVER_ADDRESS_PROPERTY);
	}

	/** Serves json as the answer to app id appId's fetches of kind (fullscreens, pop_ups, banners). */
	protected void serve(String appId, String kind, String json) throws Exception {
		// Example: serve("app", "pop_ups", json) writes app/pop_ups.json under the folder; an app
		// id that is never served has no file.
		Files.createDirectories(ads.resolve(appId));
		Files.write(ads.resolve(appId).resolve(kind + ".json"), json.getBytes(StandardCharsets.UTF_8));
	}

	protected JSONObject lastRequest() throws Exception {
		// Parses the last body the server received, so it reflects only the most recent request.
		return new JSONObject(server.lastBody());
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// A condition that is true on the first call returns at once, without running the
			// looper.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Runs the main looper for a while, so that anything posted to it has run. */
	protected void settle() throws Exception {
		final long end = System.currentTimeMillis() + 300;
		// Runs the looper for about 300 ms at 10 ms intervals. This wait cannot fail, because the
		// condition turns true long before await's ten seconds.
		await(() -> System.currentTimeMillis() > end);
	}

	/** Records what a fetch hands its listener. */
	protected static class Recorder implements OnLoadListener {
		/**
		 * Volatile because the listener is called on the fetch thread while the test thread polls
		 * done().
		 */
		public volatile Ad ad;
		public volatile LoadError error;

		public void onAdReceived(Ad advertisement) {
			ad = advertisement;
		}

		/**
		 * The message is dropped; tests compare only the kind of error.
		 */
		public void onAdNotReceived(LoadError error, String message) {
			this.error = error;
		}

		public boolean done() {
			return ad != null || error != null;
		}
	}
}
