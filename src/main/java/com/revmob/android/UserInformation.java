/*
 * Carries the user's gender and age into the request's user object; for example, new
 * UserInformation(2, 31) gives {"gender":2,"age":31}.
 */
package com.revmob.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app tells of its user; 0 stands for unknown.
 */
public class UserInformation
{
	private int gender;
	private int age;

	public UserInformation(int gender, int age)
	{
		this.gender = gender;
		this.age = age;
	}

	public JSONObject toJSON() throws JSONException
	{
		return new JSONObject().put("gender", gender).put("age", age);
	}
}
