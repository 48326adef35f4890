/*
 * Tests the link lookup helpers on a JSON links array: they match by rel and return null for a
 * missing rel. It also checks that downloadImage turns the served ad.png into a drawable 64 pixels
 * wide.
 */
package com.revmob.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.revmob.StandInTestCase;

import org.json.JSONArray;
import org.junit.Test;

public class RevMobResponseHelperTest extends StandInTestCase {
	@Test
	public void findsLinksByRelOrNull() throws Exception {
		JSONArray links = new JSONArray("[{\"rel\":\"image\",\"href\":\"i\"},{\"rel\":\"clicks\",\"href\":\"c\"}]");
		assertEquals("c", RevMobResponseHelper.getClickUrl(links));
		assertEquals("i", RevMobResponseHelper.getImageUrl(links));
		assertNull(RevMobResponseHelper.getLinkByRel(links, "impressions"));
	}

	@Test
	public void downloadImageGivesTheServedImage() {
		assertEquals(64, RevMobResponseHelper.downloadImage(server.base() + "/ad.png").getIntrinsicWidth());
	}
}
