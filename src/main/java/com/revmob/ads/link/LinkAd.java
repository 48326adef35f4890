/*
 * Wraps a click URL as an ad that redirects through a MarketRedirector built from the same URL.
 */
package com.revmob.ads.link;

import android.app.Activity;

import com.revmob.ads.internal.Ad;
import com.revmob.ads.internal.MarketRedirector;

public class LinkAd extends Ad {	
	public LinkAd(Activity activity, String clickUrl) {
		super(activity, clickUrl, new MarketRedirector(clickUrl));
	}
}
