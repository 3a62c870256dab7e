package com.telnoro.app.globalFiles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telnoro.app.adapter.UserWallGetSetData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Values and helpers shared by every screen: the server's URLs, the stored user, the state screens
 * hand to each other, fonts and image options.
 */
public class Globally {

	/******************   Server URLs   ******************/
	// The backend's address is a setting (system property "telnoro.base_url"); by default it is
	// this machine. Every endpoint is the base URL followed by the constant's name in lower case.
	public static final String BASE_URL = System.getProperty("telnoro.base_url", "http://127.0.0.1:8085/");
	// The Google Maps web services (places autocomplete, geocoding) are reached under the same base.
	public static final String MAPS_URL = BASE_URL + "maps/api/";

	public static final String USER_REGISTRATION = BASE_URL + "user_registration";
	public static final String LOGIN = BASE_URL + "login";
	public static final String FB_LOGIN = BASE_URL + "fb_login";
	public static final String FORGOT_PASSWORD = BASE_URL + "forgot_password";
	public static final String LOGOUT_TELNORO = BASE_URL + "logout_telnoro";
	public static final String CHANGE_PASSWORD = BASE_URL + "change_password";
	public static final String NOTIFICATION_SETTINGS = BASE_URL + "notification_settings";
	public static final String EDIT_USER = BASE_URL + "edit_user";
	public static final String USER_PROFILE = BASE_URL + "user_profile";
	public static final String USER_POSTS = BASE_URL + "user_posts";
	public static final String FOLLOWER_POSTS = BASE_URL + "follower_posts";
	public static final String ADD_FOLLOWERS = BASE_URL + "add_followers";
	public static final String GET_FOLLOWER_LIST = BASE_URL + "get_follower_list";
	public static final String GET_FOLLOWING_LIST = BASE_URL + "get_following_list";
	public static final String USER_ACTIVITIES_MESSAGE = BASE_URL + "user_activities_message";
	public static final String SEARCH_USER = BASE_URL + "search_user";
	public static final String DELETE_CONVERSATION = BASE_URL + "delete_conversation";
	public static final String GET_CHAT = BASE_URL + "get_chat";
	public static final String POST_CHAT = BASE_URL + "post_chat";
	public static final String TELNORO_DETAIL = BASE_URL + "telnoro_detail";
	public static final String GET_COMMENTS = BASE_URL + "get_comments";
	public static final String ADD_COMMENTS = BASE_URL + "add_comments";
	public static final String IMAGE_LIKE_UNLIKE = BASE_URL + "image_like_unlike";
	public static final String IMAGE_FLAG = BASE_URL + "image_flag";
	public static final String DELETE_TELNORO = BASE_URL + "delete_telnoro";
	public static final String SEARCH_TELNORO = BASE_URL + "search_telnoro";
	public static final String LOGO_IMAGE = BASE_URL + "logo_image";
	public static final String ADD_FLYER = BASE_URL + "add_flyer";

	/******************   Constants   ******************/
	public static final int JSON = 1;
	public static final String INTERNET_MSG = "Please check your internet connection";
	public static final String PT_SANS_FONT = "fonts/PTSans-Regular.otf";
	public static final String PT_SANS_BOLD = "fonts/PTSans-Bold.otf";
	// Twitter credentials; none are configured.
	public static String SECRET = "", TOKEN = "";
	private static final String PREFS = "com.telnoro.app.prefs";

	/******************   Shared state   ******************/
	public static Intent intent;
	public static JSONObject obj;
	public static List<NameValuePair> param = new ArrayList<NameValuePair>();
	public static String STATUS = "", MESSAGE = "";
	public static boolean checkConnection = true;
	public static String registrationId = "";
	public static String USER_ID = "", friendID = "", msgId = "", PUSH_ID = "";
	public static String NOTIFICATION_TYPE = "", tabNumber = "", IS_ALLOW = "false", IS_FOLLOWER_FOLLOWING = "";
	public static int TAB_NUMBER = 0;
	public static boolean IS_DELETE = false, IS_LOCAL = false, IS_SHARE_FLYER = false, IS_ACTIVITY = false;
	public static boolean GET_USER_PROFILE = false, REFRESH_FOLLOWER = false, isFollow = false;
	public static List<UserWallGetSetData> userList = new ArrayList<UserWallGetSetData>();
	public static List<UserWallGetSetData> searchList = new ArrayList<UserWallGetSetData>();
	public static ArrayAdapter<String> placesAdapter;

	// Scratch objects used while a server reply is parsed.
	public static JSONArray JSON_ARRAY, USER_POST_ARRAY, FOLLOWERS_POST_ARRAY, COMMENTS_ARRAY, MESSAGE_ARRAY,
			USER_COMMENTS_ARRAY, USER_ARRAY, SEARCH_ARRAY, SEARCH_COMMENTS_ARRAY;
	public static JSONObject PROFILE_JSON, USER_POST_JSON, FOLLOWERS_POST_JSON, MSG_JSON, SEARCH_USER_JSON;

	/******************   Fonts and images   ******************/
	public static Typeface PT_SANS_STYLE, PT_SANS_BOLD_STYLE;
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public static DisplayImageOptions option = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	public static DisplayImageOptions CirculerImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(1000)).build();
	public static BitmapFactory.Options options = new BitmapFactory.Options();
	public static Bitmap bitmap;

	/******************   Stored user (one preferences file; a missing key reads "")   ******************/
	static String get(String key, Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	static void set(String key, String value, Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getRegStatus(String key, Context context) {
		return get(key, context);
	}

	public static void setRegStatus(String key, String value, Context context) {
		set(key, value, context);
	}

	public static String getUserID(String key, Context context) {
		return get(key, context);
	}

	public static void setuserID(String key, String value, Context context) {
		set(key, value, context);
	}

	public static String getUserName(String key, Context context) {
		return get(key, context);
	}

	public static void setuserName(String key, String value, Context context) {
		set(key, value, context);
	}

	public static String getEmail(String key, Context context) {
		return get(key, context);
	}

	public static void setEmail(String key, String value, Context context) {
		set(key, value, context);
	}

	public static String getUserProfile(String key, Context context) {
		return get(key, context);
	}

	public static void setUserProfile(String key1, String value1, String key2, String value2, String key3,
			String value3, String key4, String value4, String key5, String value5, String key6, String value6,
			Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key1, value1).putString(key2, value2)
				.putString(key3, value3).putString(key4, value4).putString(key5, value5)
				.putString(key6, value6).commit();
	}

	public static String getNotificationStatus(String key, Context context) {
		return get(key, context);
	}

	public static void setNotificationStatus(String key, String value, Context context) {
		set(key, value, context);
	}

	public static String getLogoImage(String key, Context context) {
		return get(key, context);
	}

	public static void setLogoImage(String key, String value, Context context) {
		set(key, value, context);
	}

	public static String getTwitterStatus(String key, Context context) {
		return get(key, context);
	}

	/******************   Helpers   ******************/
	public static boolean isInternetOn(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showMessageShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	// Asks to open the location settings when no location provider is on.
	public static void showGPSDisabledAlertToUser(final Context context) {
		new AlertDialog.Builder(context)
				.setMessage("Location is disabled on your device. Would you like to enable it?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton("Cancel", null).show();
	}

	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString().trim();
	}

	// The app's picture folder on external storage, made when missing.
	public static File createFolders() {
		File folder = new File(Environment.getExternalStorageDirectory(), "Telnoro");
		folder.mkdirs();
		return folder;
	}

	public static File getOutputMediaFile(String timeStamp) {
		return new File(createFolders(), "IMG_" + timeStamp + ".jpg");
	}

	// A file:// Uri for a new picture; its path is read back as a file path.
	public static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())));
	}
}
