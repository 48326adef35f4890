/*
 * A thin wrapper over HttpURLConnection. POST sends a JSON body and returns the whole answer as a
 * UTF-8 string; GET hands back the open body stream. Both go through open(), which applies the
 * same timeout to connecting and reading.
 */
package com.revmob.ads;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPHelper
{
	/**
	 * In seconds. A change applies to connections opened after it, through open().
	 */
	private int timeoutInSeconds = 30;

	public void setTimeout(int seconds)
	{
		this.timeoutInSeconds = seconds;
	}

	/**
	 * Returns the body of a GET, or null when the request fails or answers an error status.
	 */
	public InputStream getAndReturnTheStream(String url)
	{
		try
		{
			HttpURLConnection connection = open(url);
			// Statuses from 400 up return null, the same as an IOException.
			if(connection.getResponseCode() >= 400)
				return null;
			// The caller receives the open stream and has to close it.
			return connection.getInputStream();
		}
		catch(IOException e)
		{
			return null;
		}
	}

	/**
	 * POSTs a JSON entity and returns the answer's body; an error status throws IOException.
	 */
	public String post(String url, String entity) throws IOException
	{
		HttpURLConnection connection = open(url);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		OutputStream out = connection.getOutputStream();
		out.write(entity.getBytes("UTF-8"));
		// Closing the output sends the body; getResponseCode then waits for the answer.
		out.close();

		int status = connection.getResponseCode();
		if(status >= 400)
			throw new IOException("HTTP " + status + " from " + url);

		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads in 4 KB chunks until read returns -1 at the end of the stream.
		for(int n; (n = in.read(buffer)) != -1; )
			body.write(buffer, 0, n);
		in.close();
		return body.toString("UTF-8");
	}

	private HttpURLConnection open(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Example: the default of 30 seconds becomes 30000 ms. For HttpURLConnection, 0 means no
		// timeout.
		connection.setConnectTimeout(timeoutInSeconds * 1000);
		connection.setReadTimeout(timeoutInSeconds * 1000);
		return connection;
	}
}
