package com.telnoro.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.telnoro.app.globalFiles.Globally;

import java.io.File;

/**
 * Opens the received image in the Adobe image editor and forwards the edited result to
 * ShareFlyerActivity.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class EditFlyerActivity extends AppCompatActivity {

	private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;

	private ImageView mEditedImageView;
	Bundle bundle;
	File flyerFolder;

	Uri mImageUri;
	String uriPath = "";
	String filterImagePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_image);
		initView();
	}

	void initView() {

		bundle = getIntent().getExtras();
		uriPath = bundle.getString("uri");
		mImageUri = Uri.parse(uriPath);
		// The folder from createFolders becomes the parent directory used by getNextFileName.
		flyerFolder = Globally.createFolders();
		
		
		if (mImageUri != null) {
			startFeather(mImageUri);
		}
	}

	private void startFeather(Uri uri) {

		// Validate that the device can open your File!
		if (!isExternalStorageAvailable()) {
			showDialog(EXTERNAL_STORAGE_UNAVAILABLE);
		} else {
			File file = getNextFileName();
			if (file != null) {
				uriPath = file.getAbsolutePath();
				final Intent imageEditorIntent = new AdobeImageIntent.Builder(this).setData(uri).build();
				// Request code 2 is the one onActivityResult handles.
				startActivityForResult(imageEditorIntent, 2);

			} else {
				new AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title).setMessage("Failed to create a new File").show();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On cancel or failure nothing is forwarded and this activity stays open.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 2:
			// The edited image's Uri comes from the editor's "extra-output-uri" extra. Its file
			// path is passed on as a String under "imagePath", as ShareFlyerActivity reads it.
			Uri editedUri = (Uri) data.getParcelableExtra("extra-output-uri");

			Globally.intent = new Intent(this, ShareFlyerActivity.class);
			Globally.intent.putExtra("imagePath", editedUri.getPath());
			startActivity(Globally.intent);
			finish();
			break;
		}
	}

	/**
	 * 
	 * @return boolean true if it's possible to read/write a new file into the
	 *         device storage.
	 */
	private boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Get a file path that can be used to save a new file
	 */
	private File getNextFileName() {

		// Returns null when the folder is null or does not exist, and startFeather then shows the
		// failure dialog.
		if (flyerFolder != null) {
			if (flyerFolder.exists()) {
				// A millisecond timestamp keeps names distinct between calls, e.g.
				// flyer1700000000000.jpeg.
				return new File(flyerFolder, "flyer" + System.currentTimeMillis() + ".jpeg");
			}
		}
		return null;
	}
}
