/*
 * Lets the signed-in user edit their first and last name, website, location, about text and
 * profile picture, then posts them to the server as a multipart form. onCreate calls getId, which
 * binds the views, fills them from the profile values held by Globally and shows the current
 * picture. A new picture comes from showMedia's dialog: the camera or gallery result arrives in
 * onActivityResult, which resolves a file path into imagePath, turns the image upright from its
 * EXIF tag and previews it. saveUserData validates the input and starts updateUser, which sends
 * the request off the UI thread and stores the accepted values through Globally.setUserProfile
 * before closing the screen.
 */
package com.telnoro.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnoro.app.globalFiles.Globally;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility") public class EditProfileActivity extends Activity implements View.OnTouchListener
{
	EditText firstNameEdit, lastNameEdit, websiteEdit, locationEdit, aboutEdit;
	RelativeLayout cancelBtn, saveBtn, profileLay, scrollLayy;
	
	ImageView userImageEdit;

	TextView editProfileView;
	
	Bitmap bitmap;

//	work for click camera or gallery
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	/**
	 * Request code for the gallery pick, matched in onActivityResult.
	 */
	int PICK_FROM_FILE = 99;
	/**
	 * Passed to Globally.getOutputMediaFileUri to get the camera's output location; it is not used
	 * as a request code.
	 */
	int PICK_FROM_CAMERA = 1;
	/**
	 * Set to the camera output Uri before the camera starts, because the camera result is read
	 * from this field rather than from the returned Intent. A gallery result replaces it with the
	 * picked content Uri.
	 */
	private Uri mImageCaptureUri;
	/**
	 * An empty value means no new picture was chosen, and updateUser then sends no image part.
	 */
	String imagePath = "";
	
	/**
	 * userId, userEmail and userName are read from stored preferences in getId and sent unchanged.
	 * status and message hold the last server reply, and profileImage holds the stored picture
	 * value used when no new picture is chosen.
	 */
	String userId = "", userEmail = "", userName = "", status = "", message = "", profileImage = "";
	/**
	 * Built in doInBackground only when imagePath is non-empty.
	 */
	File filePath;
	FileBody fileBody;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.act_edit_profile);
		getId();
		
		editProfileView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMedia();
			}
		});
	}
	/** work for getting all ids **/
	void getId()
	{
		cancelBtn = (RelativeLayout)findViewById(R.id.cancelLay);
		saveBtn = (RelativeLayout)findViewById(R.id.saveLay);
		profileLay = (RelativeLayout)findViewById(R.id.profileLay);
		scrollLayy = (RelativeLayout)findViewById(R.id.scrollLayy);
		
		firstNameEdit = (EditText)findViewById(R.id.firstNameEdit);
		lastNameEdit = (EditText)findViewById(R.id.lastNameEdit);
		websiteEdit = (EditText)findViewById(R.id.websiteEdit);
		locationEdit = (EditText)findViewById(R.id.locationEdit);
		aboutEdit = (EditText)findViewById(R.id.aboutEdit);
		
		userImageEdit = (ImageView)findViewById(R.id.userImageEdit);
		
		editProfileView = (TextView)findViewById(R.id.editView);
		
		cancelBtn.setBackgroundResource(R.drawable.login_btn_hover);
		saveBtn.setBackgroundResource(R.drawable.login_btn_hover);
		
		// Stored on Globally so the buttons in showMedia's dialog can reuse the typeface, so getId
		// must run before showMedia.
		Globally.PT_SANS_STYLE = Typeface.createFromAsset(getAssets(), Globally.PT_SANS_FONT);
		
		firstNameEdit.setTypeface(Globally.PT_SANS_STYLE);
		lastNameEdit.setTypeface(Globally.PT_SANS_STYLE);
		websiteEdit.setTypeface(Globally.PT_SANS_STYLE);
		locationEdit.setTypeface(Globally.PT_SANS_STYLE);
		aboutEdit.setTypeface(Globally.PT_SANS_STYLE);
		
		// Each field shows its cursor again when touched, undoing hideKeyboard.
		firstNameEdit.setOnTouchListener(this);
		lastNameEdit.setOnTouchListener(this);
		websiteEdit.setOnTouchListener(this);
		locationEdit.setOnTouchListener(this);
		aboutEdit.setOnTouchListener(this);
		
		// Connectivity is checked once here, and saveUserData reads this stored value instead of
		// checking again.
		Globally.checkConnection = Globally.isInternetOn(this);
		
		userId = Globally.getUserID("user_id", this);
		userName = Globally.getUserName("username", this);
		userEmail = Globally.getEmail("email", this);
		
//		hide keyboard when come first
		hideKeyboard();

//		GET USER PROFILE DATA
		firstNameEdit.setText(Globally.getUserProfile("firstName",getApplicationContext()));
		lastNameEdit.setText(Globally.getUserProfile("lastName",getApplicationContext()));
		aboutEdit.setText(Globally.getUserProfile("about",getApplicationContext()));
		locationEdit.setText(Globally.getUserProfile("location",getApplicationContext()));
		websiteEdit.setText(Globally.getUserProfile("website",getApplicationContext()));
		profileImage = Globally.getUserProfile("image",getApplicationContext());
		profileImage = profileImage.replace("/http", "http");
		System.out.println("profileImage After: " + profileImage);
		
		// IS_LOCAL is set only after a save with a newly picked picture and an empty server reply,
		// when the stored image is a file path rather than a URL.
		if( Globally.IS_LOCAL )
		{
			// Sample size 2 decodes at half width and height, a quarter of the pixels. It is set
			// on the shared Globally.options, which the decodes in onActivityResult also use.
			Globally.options.inSampleSize = 2;
			Globally.bitmap = BitmapFactory.decodeFile(profileImage,Globally.options);
			userImageEdit.setImageBitmap(Globally.bitmap);
		}
		else
		{
			// Otherwise the stored value is treated as a URL and loaded by the image loader with
			// the circular options.
			Globally.imageLoader.displayImage(profileImage, userImageEdit, Globally.CirculerImageOptions);
		}
	}
	
	/** button click work **/
	public void buttonClickEdit( View v )
	{
		// Dispatches by view id. Tapping the background layouts only closes the keyboard, and only
		// the save layout sends anything.
		switch (v.getId()) {
			case R.id.cancelLay:
				finish();
				break;
				
			case R.id.saveLay:
				hideKeyboard();
				saveUserData();
				break;
				
			case R.id.scrollLayy:
				hideKeyboard();
				break;
				
			case R.id.profileLay:
				hideKeyboard();
				break;
				
			case R.id.userImageEdit:
				showMedia();
				break;
				
			default:
				break;
		}
	}
	
	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Every field's window token is passed, so the keyboard closes whichever field has focus.
		imm.hideSoftInputFromWindow(firstNameEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(lastNameEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(websiteEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(locationEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(aboutEdit.getWindowToken(), 0);
		
		// Cursors stay hidden until onTouch shows one again for the field that is touched.
		firstNameEdit.setCursorVisible(false);
		lastNameEdit.setCursorVisible(false);
		websiteEdit.setCursorVisible(false);
		locationEdit.setCursorVisible(false);
		aboutEdit.setCursorVisible(false);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.firstNameEdit:
				firstNameEdit.setCursorVisible(true);
				break;
				
			case R.id.lastNameEdit:
				lastNameEdit.setCursorVisible(true);
				break;
				
			case R.id.websiteEdit:
				websiteEdit.setCursorVisible(true);
				break;
				
			case R.id.locationEdit:
				locationEdit.setCursorVisible(true);
				break;
				
			case R.id.aboutEdit:
				aboutEdit.setCursorVisible(true);
				break;
	
			default:
				break;
		}
		// Returning false leaves the touch unconsumed, so the EditText still takes focus and opens
		// the keyboard.
		return false;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// With EXTRA_OUTPUT set, the camera writes to mImageCaptureUri, so the image is read from
		// that field rather than from data.
		if( requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;

			if( mImageCaptureUri != null )
			{
				try {
					
					// getPath turns the output Uri into the file path that both decodeFile and the
					// upload's FileBody need.
					imagePath = mImageCaptureUri.getPath();
					// For example, a photo tagged ORIENTATION_ROTATE_90 gives 90, and the matrix
					// below rotates the bitmap 90 degrees so the preview stands upright.
					int rotation_degree = getExifOrientation(imagePath);
					Log.e("ORIENT", rotation_degree + "");
					
					bitmap = BitmapFactory.decodeFile(imagePath,Globally.options);
					
					Matrix matrix = new Matrix();
					matrix.postRotate(rotation_degree);
					// Copies the whole bitmap through the rotation matrix, with filtering on. If
					// the file cannot be decoded, bitmap is null, the exception is caught below
					// and imagePath already holds the new path.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap
							.getWidth(), bitmap.getHeight(), matrix, true);
					
					userImageEdit.setImageBitmap(bitmap);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Checked separately from the camera branch. A cancelled pick leaves imagePath and the
		// preview unchanged.
		if( requestCode == PICK_FROM_FILE)
		{
			if(resultCode == RESULT_OK)
			{
				// The gallery returns a content Uri, which replaces any earlier camera Uri in this
				// field.
				mImageCaptureUri = data.getData();
				if( mImageCaptureUri != null )
				{				
					// The MediaStore DATA column gives the file path behind the content Uri, and
					// the decode and the upload both need a real file.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(
							mImageCaptureUri, filePathColumn, null, null,null);
					String path = null;
					if (cursor != null)
					{
						try {
							if (cursor.moveToFirst()) {
								int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
								path = cursor.getString(columnIndex);
							}
						} finally {
							cursor.close();
						}
					}
					
					// Some providers give no cursor, row or file path. Without one no preview or
					// upload is possible, so the user is told and the earlier picture, if any, stays.
					if (path == null) {
						Globally.showMessage(EditProfileActivity.this, "Your selected image path not found from here");
					}
					else
					{
						imagePath = path;
						try {
						int rotation_degree = getExifOrientation(imagePath);
						Log.e("ORIENT", rotation_degree + "");
						
						bitmap = BitmapFactory.decodeFile(imagePath,Globally.options);
						
						Matrix matrix = new Matrix();
						matrix.postRotate(rotation_degree);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
						
						userImageEdit.setImageBitmap(bitmap);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				else
				{
					// Reached when the gallery returns RESULT_OK with no Uri.
					Globally.showMessage(EditProfileActivity.this, "Image not found in our Sd card");
				}
			}
		}
	}
	
	void showMedia()
	{	
		final Dialog mediaPicker = new Dialog(EditProfileActivity.this);
		// The transparent background and missing title leave only the popup layout visible.
		mediaPicker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mediaPicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mediaPicker.setContentView(R.layout.popup_media_gallery);
		
		Button camera_Button = (Button)mediaPicker.findViewById(R.id.cameraLay);
		Button gallery_Button = (Button)mediaPicker.findViewById(R.id.galleryLay);

		camera_Button.setTypeface(Globally.PT_SANS_STYLE);
		gallery_Button.setTypeface(Globally.PT_SANS_STYLE);
		
		gallery_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				try
				{
					// Any NullPointerException is ignored, and the dialog is dismissed whether or
					// not the picker started.
					Globally.intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(Globally.intent, PICK_FROM_FILE);
				}
				catch(NullPointerException e){}

				mediaPicker.dismiss();
			}
		});

		camera_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Must be assigned before the camera starts, because onActivityResult reads the
				// photo's location from this field.
				mImageCaptureUri = Globally.getOutputMediaFileUri(PICK_FROM_CAMERA);

				try
				{
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					intent.putExtra("return-data", true);
					// If no camera app handles the intent, the exception is only logged and the
					// dialog still closes.
					startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} 
				catch (NullPointerException e) {
					e.printStackTrace();
				} 
				catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
					mediaPicker.dismiss();
				}
		});

		mediaPicker.show();
	}
	
	/** work for save EDIT PROFILE DATA **/
	void saveUserData()
	{
		// Checks run in order: connection, first name, last name. The first failure stops the
		// save, and an empty name gets an inline error on its field. Names are not trimmed, so a
		// name of only spaces passes.
		if( Globally.checkConnection)
		{
			if( !firstNameEdit.getText().toString().equals("") )
			{
				if( !lastNameEdit.getText().toString().equals("") )
				{
					new updateUser().execute();
				}
				else
				{
					lastNameEdit.setError("Enter last name");
				}
			}
			else
			{
				firstNameEdit.setError("Enter first name");
			}
		}
		else
		{
			Globally.showMessage(EditProfileActivity.this, Globally.INTERNET_MSG);
		}
	}
	
	/** Async task to send data to server **/
	private class updateUser extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute.
		 */
		ProgressDialog mProgressDialog;
		/**
		 * Set on the background thread and read in onPostExecute. It stays null if the request
		 * threw, and then onPostExecute only dismisses the dialog.
		 */
		HttpResponse response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(EditProfileActivity.this);
			mProgressDialog.setMessage("Loading ...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try{
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(Globally.EDIT_USER);
					MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					
					reqEntity.addPart("id", new StringBody(userId));
					reqEntity.addPart("first_name", new StringBody(firstNameEdit.getText().toString()));
					reqEntity.addPart("last_name", new StringBody(lastNameEdit.getText().toString()));
					reqEntity.addPart("email", new StringBody(userEmail));
					reqEntity.addPart("username", new StringBody(userName));
					System.out.println("userEmail: " + userEmail);
					
					// The image part is added only when a picture was picked on this screen, so
					// otherwise the server receives no image part.
					if( !imagePath.equals("") )
					{
						filePath = new File(imagePath);
						fileBody = new FileBody(filePath);
						reqEntity.addPart("image", fileBody);
					}
						
					reqEntity.addPart("about", new StringBody(aboutEdit.getText().toString()));
					reqEntity.addPart("location", new StringBody(locationEdit.getText().toString()));
					reqEntity.addPart("website", new StringBody(websiteEdit.getText().toString()));
	
					httpPost.setEntity(reqEntity);
	
					// Any failure while building or sending the request is caught and printed,
					// leaving response null.
					response = httpClient.execute(httpPost);
	
				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				
				try{
					if( mProgressDialog != null )
					{
						mProgressDialog.dismiss();
					}
					if( response != null )
					{
						
						  InputStream inputstream = response.getEntity().getContent();
						  String responseBody = Globally.convertStreamToString(inputstream);
					 			   
					 			   // The value stored locally on an empty reply: the new file
					 			   // path, or the existing profileImage when no picture was
					 			   // picked.
					 			   String image = imagePath;
					 			   if( imagePath.equals(""))
					 			   {
					 				  image = profileImage; 
					 			   }
					 			   
					 			   // A non-empty reply must be JSON. The profile is stored only if
					 			   // status is "true" and Message matches the success text
					 			   // ignoring case. A "true" status with any other message does
					 			   // nothing and keeps the screen open.
					 			   if( !responseBody.equals("") && responseBody.length() != 0 )
					 			   {
					 				   Globally.obj = new JSONObject(responseBody);
							 		   status = Globally.obj.getString("status");
							 		   if( status.equals("true") )
							 		   {
							 			   message = Globally.obj.getString("Message");
							 			   
							 			   if( message.equalsIgnoreCase("USER updated successfully") )
							 			   {
							 				  JSONArray jsonArray = Globally.obj.getJSONArray("user_data");
							 				  JSONObject dataJson = jsonArray.getJSONObject(0);
							 				   
							 				  // Stores the server's copy from the first user_data
							 				  // entry, including its image value, rather than the
							 				  // typed text.
							 				  Globally.setUserProfile("firstName", dataJson.getString("first_name"), "lastName", dataJson.getString("last_name"), "about", dataJson.getString("about"), "website", dataJson.getString("website"), "location", dataJson.getString("location"), "image", dataJson.getString("image"), EditProfileActivity.this);
							 				  
							 				  Globally.GET_USER_PROFILE = true;
									 			   
									 		  Globally.showMessage(EditProfileActivity.this, "Profile updated successfully");
											  finish();
							 			   }
							 		   }
							 		   else
							 		   {
							 			   Globally.showMessage(EditProfileActivity.this, "Failed to update");
							 		   }
					 			   }
					 			   else
					 			   {
					 			
					 				   // An empty reply is treated as success. The typed values
					 				   // and image value are stored locally, and IS_LOCAL tells the
					 				   // next opening to decode a picture picked here as a file.
					 				   Globally.setUserProfile("firstName", firstNameEdit.getText().toString(), "lastName", lastNameEdit.getText().toString(), "about", aboutEdit.getText().toString(), "website", websiteEdit.getText().toString(), "location", locationEdit.getText().toString(), "image", image, EditProfileActivity.this);
									   
									 Globally.GET_USER_PROFILE = true;
									 // Only a newly picked picture is stored as a file path, so
									 // IS_LOCAL stays unchanged otherwise.
									 if( !imagePath.equals("") )
									 {
										 Globally.IS_LOCAL = true;
									 }
									 		   
									 Globally.showMessage(EditProfileActivity.this, "Profile updated successfully");
									 finish();
					 			   }
					 		}	   
						}
						catch(Exception e){
							e.printStackTrace();
						}
				  }
	}
	
	/**
	 * write this code to get exif orientation
	 * @param filepath path from where image will be load using BitmapFactory.decodeFile
	 * @return degree of rotation of angle
	 */
	@SuppressLint({ "InlineApi", "NewApi" })
	public static int getExifOrientation(String filepath) 
	{
		// Returns 0 when the file cannot be read (exif stays null), when the tag is missing (-1),
		// or for any other orientation value such as a mirrored one. Only the three rotation tags
		// give 90, 180 or 270.
		int degree = 0;
		ExifInterface exif = null;
		
		try 
		{
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
			
			switch(orientation){
				
			case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;

			case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;

			case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		}
	}
		return degree;
	}
	
	
}
