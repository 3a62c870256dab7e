package com.telnoro.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.telnoro.app.globalFiles.Globally;

/**
 * Camera tab: takes a photo or picks one from the gallery and hands its file path to
 * EditFlyerActivity as the "uri" extra.
 */
public class CameraActivity extends Activity {
	static final int CAMERA_REQUEST = 1, GALLERY_REQUEST = 2;

	// The camera writes the photo to this file:// Uri; its result Intent carries nothing.
	Uri captureUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_camera);
	}

	public void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.cameraBtn:
			captureUri = Globally.getOutputMediaFileUri(1);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
			startActivityForResult(camera, CAMERA_REQUEST);
			break;

		case R.id.galleryBtn:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}

		String path;
		if (requestCode == CAMERA_REQUEST) {
			path = captureUri.getPath();
		} else {
			// The gallery returns a content Uri; its MediaStore DATA column is the file path.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
			path = null;
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
					}
				} finally {
					cursor.close();
				}
			}
			if (path == null) {
				Globally.showMessage(this, "Your selected image path not found from here");
				return;
			}
		}

		Intent edit = new Intent(this, EditFlyerActivity.class);
		edit.putExtra("uri", path);
		startActivity(edit);
	}
}
