/*
 * Application class that installs MultiDex when its base context attaches, initializes the Adobe
 * Creative SDK foundation in onCreate, and hands that SDK the client ID and secret held in the
 * constants below.
 */
package com.telnoro.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;

public class MainApplication extends Application implements IAdobeAuthClientCredentials {

	private static final String CREATIVE_SDK_CLIENT_ID = "YOUR_CREATIVE_SDK_CLIENT_ID";
	private static final String CREATIVE_SDK_CLIENT_SECRET = "YOUR_CREATIVE_SDK_CLIENT_SECRET";
	@Override
	public void onCreate() {
	super.onCreate();
	AdobeCSDKFoundation.initializeCSDKFoundation(getApplicationContext());
	}
	
	@Override
	protected void attachBaseContext(Context base) {
	super.attachBaseContext(base);
	// Done here so secondary dex files load before onCreate uses their classes.
	MultiDex.install(this);
	}
	
	@Override
	public String getClientID() {
	return CREATIVE_SDK_CLIENT_ID;
	}
	
	@Override
	public String getClientSecret() {
	return CREATIVE_SDK_CLIENT_SECRET;
	}

}
