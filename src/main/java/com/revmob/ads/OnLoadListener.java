/*
 * The callback pair through which a fetch reports its outcome.
 */
package com.revmob.ads;

/**
 * Told of the outcome of a fetch, on the thread that ran it.
 */
public interface OnLoadListener
{
	public void onAdReceived(Ad advertisement);

	public void onAdNotReceived(LoadError error, String message);
}
