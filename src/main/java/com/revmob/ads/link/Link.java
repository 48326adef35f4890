/*
 * Fetches a link ad as soon as it is constructed, keeps it once the load callback delivers it, and
 * opens it on demand through an asynchronous redirector. Any registered listener hears of load
 * success or failure, and open does nothing until the ad has arrived.
 */
package com.revmob.ads.link;

import android.app.Activity;
import android.content.Context;

import com.revmob.ads.RevMobAdsListener;
import com.revmob.ads.internal.Ad;
import com.revmob.ads.internal.AdFetcher;
import com.revmob.ads.internal.AsyncRedirector;
import com.revmob.ads.internal.LoadError;
import com.revmob.ads.internal.OnLoadListener;

public class Link {
	private RevMobAdsListener adsListener;
	private Ad linkAd;
	
	public Link(Context context, String url) {
		
		// The context is cast to Activity, so passing any other kind of Context throws
		// ClassCastException here.
		AdFetcher fetcher = new LinkFetcher((Activity)context, url);
		// onLoadListener is a field initializer, which runs before this constructor body, so it is
		// already set when passed here.
		fetcher.fetchWithSessionVerification(onLoadListener);
	}
	
	public void setRevMobAdsListener(RevMobAdsListener adsListener) {
		this.adsListener = adsListener;
	}
	
	public boolean isAdLoaded() {
		return this.linkAd != null;
	}
	
	public void open() {
		
		if (isAdLoaded()) {
			new AsyncRedirector(this.linkAd, this.adsListener).execute();
		}
		
	}
	
	final OnLoadListener onLoadListener = new OnLoadListener() {
		@Override
		public void onAdReceived(Ad advertisement) {
			linkAd = advertisement;
			if (adsListener != null) {
				adsListener.onRevMobAdReceived();
			}
		}
		
		@Override
		public void onAdNotReceived(LoadError error, String message) {
			if (adsListener != null) {
				// The loader's error and message are not passed on; the listener always gets this
				// fixed text.
				adsListener.onRevMobAdNotReceived("Ad not received");			
			}
		}
	};
}
