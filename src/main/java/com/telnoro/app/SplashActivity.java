/*
 * Shows the splash layout, sets up the shared image loader and reads the stored device id into
 * Globally. After three seconds it opens either the login prompt or the main tabs, depending on
 * the stored login values.
 */
package com.telnoro.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telnoro.app.globalFiles.Globally;

public class SplashActivity extends Activity{ 
	SharedPreferences deviceIdPrefs;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.act_splash);		
	/*******************   Initialize ImageLoader  *********************************/
	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
			.memoryCacheSize(50000000)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheSize(52428800)
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.build();
	// The configuration above uses three loader threads at priority NORM_PRIORITY - 2, that is 3.
	// It sets a 50000000-byte memory cache and a 52428800-byte (50 MiB) disk cache with MD5-named
	// files.
	ImageLoader.getInstance().init(config);
	/******************   Get Device id  ******************************************/
			deviceIdPrefs = getApplicationContext().getSharedPreferences("com.wall_deviceid", MODE_PRIVATE);			
			// An empty string is used when no id has been stored; SignupActivity later sends this
			// value as device_id.
			Globally.registrationId=deviceIdPrefs.getString("Device_Id","");	
			Log.e("DEvice id splash", Globally.registrationId);	

	new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
			try {							
				// AskLoginActivity opens only when regStatus is not "true" and user_id is empty;
				// if either is set, TabAct opens on the profile tab. Logout empties both values,
				// so the next launch shows the login prompt.
				if(!(Globally.getRegStatus("regStatus",SplashActivity.this).equals("true"))&&(Globally.getUserID("user_id",SplashActivity.this).equals(""))){
					Globally.intent=new Intent(getBaseContext(),AskLoginActivity.class);
				}
				else{	 
					/********************** Check Login status ***************************/
					Globally.intent=new Intent(getBaseContext(),TabAct.class);
					Globally.intent.putExtra("tab", "profile");					
				}
				startActivity(Globally.intent);
				finish();
			} catch (Exception e) {
			}
		}
	}, 3000);
}
}
