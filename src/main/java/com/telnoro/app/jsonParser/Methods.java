package com.telnoro.app.jsonParser;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission helpers. Each request uses its own request code; the results are not read.
 */
public class Methods {

	public static boolean checkPermissionForLocation(Activity activity) {
		return ContextCompat.checkSelfPermission(activity,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermissionForLocation(Activity activity) {
		ActivityCompat.requestPermissions(activity, new String[] {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
	}

	public static void requestPermissionForFlash(Activity activity) {
		ActivityCompat.requestPermissions(activity,
				new String[] { Manifest.permission.CAMERA }, 2);
	}

	public static void requestPermissionForWriteStorage(Activity activity) {
		ActivityCompat.requestPermissions(activity,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 3);
	}
}
