package com.telnoro.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telnoro.app.adapter.FollowerWallAdapter;
import com.telnoro.app.adapter.UserWallAdapter;
import com.telnoro.app.globalFiles.Globally;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * What the host gives the app in these tests: the backend stand-in running on this machine, a main
 * looper that is run until a reply has arrived, and users and flyers made through the backend.
 */
public class TestHost {
	private static final AtomicInteger counter = new AtomicInteger();

	/** Starts the backend once per JVM and puts the app's shared state back to its start values. */
	public static void reset() {
		synchronized (System.class) {
			if (System.getProperty("telnoro.backend.running") == null) {
				BackendServer.start(Integer.getInteger("telnoro.port"));
				System.setProperty("telnoro.backend.running", "true");
			}
		}
		// An installed app is signed: the device gives its signature.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.telnoro.app").signatures = new Signature[] { new Signature("0a1b2c3d") };
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
		Globally.registrationId = "";
		Globally.USER_ID = "";
		Globally.tabNumber = "";
		Globally.NOTIFICATION_TYPE = "";
		Globally.IS_ALLOW = "false";
		Globally.checkConnection = true;
		Globally.IS_DELETE = Globally.IS_LOCAL = Globally.IS_SHARE_FLYER = false;
		Globally.GET_USER_PROFILE = Globally.REFRESH_FOLLOWER = Globally.isFollow = false;
		Globally.userList.clear();
		Globally.searchList.clear();
		ProfileActivity.followerList.clear();
		ProfileActivity.rowHeight = UserWallAdapter.layoutHeight = FollowerWallAdapter.layoutHeight = 0;
	}

	/** Runs the main looper until the condition holds, while replies come in on other threads. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	public static String unique(String prefix) {
		return prefix + System.nanoTime() % 1000000 + counter.incrementAndGet();
	}

	/** A form post to the backend, as the app sends it; the reply as JSON. */
	public static JSONObject post(String path, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpPost post = new HttpPost(Globally.BASE_URL + path);
		post.setEntity(new org.apache.http.entity.StringEntity(body.toString(), "application/x-www-form-urlencoded", "UTF-8"));
		return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8"));
	}

	/** Registers a new user; the reply's user object with the password added. */
	public static JSONObject newUser(String firstName) throws Exception {
		String name = unique(firstName.toLowerCase());
		JSONObject user = post("user_registration", "first_name", firstName, "last_name", "Tester", "email",
				name + "@mail.com", "username", name, "password", "secret1", "device_id", "", "device_type", "Android")
				.getJSONObject("user_id");
		return user.put("password", "secret1").put("first_name", firstName);
	}

	/** Stores the user as signed in, the way a successful log-in does. */
	public static void signIn(Context context, JSONObject user) throws Exception {
		Globally.setRegStatus("regStatus", "true", context);
		Globally.setuserID("user_id", user.getString("id"), context);
		Globally.setuserName("username", user.getString("username"), context);
		Globally.setEmail("email", user.getString("email"), context);
	}

	/** A small picture file, as the camera or the gallery would leave it. */
	public static File picture() throws Exception {
		File file = File.createTempFile("pic", ".png");
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff2d7961);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Posts a flyer for the user at a place; its id. */
	public static String addFlyer(String userId, String place, double lat, double lng, String description)
			throws Exception {
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		String[] fields = { "user_id", userId, "title", description, "location", place, "date", "05/Mar/30 01:05 PM",
				"description", description, "website", "www.example.com", "lat", String.valueOf(lat), "longitute",
				String.valueOf(lng), "fb", "", "access_token", "", "secret", "" };
		for (int i = 0; i < fields.length; i += 2) {
			entity.addPart(fields[i], new StringBody(fields[i + 1]));
		}
		entity.addPart("image", new FileBody(picture()));
		HttpPost post = new HttpPost(Globally.ADD_FLYER);
		post.setEntity(entity);
		new DefaultHttpClient().execute(post).getEntity().consumeContent();
		JSONObject wall = post("user_posts", "id", userId, "fid", "", "limit", "0");
		return wall.getJSONObject("Data").getJSONArray("result").getJSONObject(0).getString("telnoro_id");
	}

	/**
	 * The host's media store: it scans the file the camera is asked to write (a file:// output becomes
	 * a content Uri on the way out) and answers the gallery's DATA query with the picked file's path.
	 */
	public static class MediaStoreHost extends ContentProvider {
		static String scanned, galleryPath;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { galleryPath });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
