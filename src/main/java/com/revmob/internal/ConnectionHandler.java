/*
 * Callback contract receiving response data and a success flag.
 */
package com.revmob.internal;

public interface ConnectionHandler {
	public void onResponse(String data, boolean success);

}
