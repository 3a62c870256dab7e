package com.telnoro.app.globalFiles;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads flyer images through the shared universal-image-loader instance that SplashActivity
 * initialises, so the Context is not needed.
 */
public class ImageLoaderFlyer {

	public ImageLoaderFlyer(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
