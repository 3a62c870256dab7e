// Stand-in for the Adobe Creative SDK's set-up call: it takes the application's client
// credentials, which the image editor needs before it can be opened.
package com.adobe.creativesdk.foundation;

import android.content.Context;

import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;

public final class AdobeCSDKFoundation {
	private static IAdobeAuthClientCredentials credentials;

	private AdobeCSDKFoundation() {
	}

	public static void initializeCSDKFoundation(Context applicationContext) {
		credentials = (IAdobeAuthClientCredentials) applicationContext;
	}

	public static IAdobeAuthClientCredentials getCredentials() {
		if (credentials == null) {
			throw new IllegalStateException("initializeCSDKFoundation was not called");
		}
		return credentials;
	}
}
