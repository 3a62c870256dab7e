// Stand-in for the Facebook SDK's AccessToken. The host (the device's Facebook account; a test
// here) gives the signed-in identity with setCurrentAccessToken; its profile is what the "me"
// Graph request answers.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
	private static AccessToken current;
	final JSONObject profile;

	public AccessToken(JSONObject profile) {
		this.profile = profile;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}
}
