package com.revmob.ads;

/**
 * Where the ad server is: its address (host:port) is read from the system property
 * "revmob.server.address", which the app sets.
 */
public class EnvironmentConfig
{
	public static final String SERVER_ADDRESS_PROPERTY = "revmob.server.address";

	public static String getFullServerUrl(String protocol, String apiPath)
	{
		return protocol + "://" + System.getProperty(SERVER_ADDRESS_PROPERTY) + "/" + apiPath;
	}
}
