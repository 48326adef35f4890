/*
 * Helpers for builders whose ads carry an image and a click target, both read from a JSON array of
 * link objects keyed by their "rel" value.
 */
package com.revmob.ads;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AdWithImageBuilder extends AdBuilder 
{	
	public AdWithImageBuilder(Activity activity)
	{
		super(activity);
	}
	
	protected String getClickUrl(JSONArray links) throws JSONException
	{
		// Returns the href of the first entry whose rel is "clicks", or null if none matches or
		// the array is empty; an entry without rel throws JSONException.
		for (int i=0; i < links.length(); i++)
		{
			String rel = links.getJSONObject(i).getString("rel");
	
			if(rel.equals("clicks")) 
			{
				return links.getJSONObject(i).getString("href");
			}
		}

		return null;
	}
	
	protected Drawable retrieveDrawable(JSONArray links) throws JSONException
	{
		for (int i=0; i < links.length(); i++)
		{
			String rel = links.getJSONObject(i).getString("rel");
			if(rel.equals("image"))	
			{
				String imageUrl = links.getJSONObject(i).getString("href");
				// Only the first image link is downloaded, and its result is returned even if
				// null, without trying later image links.
				return downloadImage(imageUrl);
			}
		}
		
		return null;
	}

	public static Drawable downloadImage(String url) 
	{
		HTTPHelper client = new HTTPHelper();
		InputStream stream = client.getAndReturnTheStream(url);
		Drawable drawable = Drawable.createFromStream(stream, "src");
		try
		{
			if(stream != null)
				stream.close();
		}
		catch(IOException e)
		{
		}
		return drawable;
	}
}
