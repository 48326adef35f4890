/*
 * The two kinds of failure a fetch reports to onAdNotReceived.
 */
package com.revmob.ads;

public enum LoadError
{
	// The request failed or the ad server answered an error status.
	NO_RESPONSE,
	// The answer held no ad that could be built.
	NO_AD
}
