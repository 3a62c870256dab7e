/*
 * Robolectric tests that drive the flyer features through the app's own activities and check each
 * result twice: on screen, and by querying the server again through TestHost.post. setUp gives
 * every test a fresh TestHost state with one signed-in user. From there, ownWall opens the profile
 * tab, openDetail starts SearchPictureDetail from a row's picture, and shareScreen feeds an editor
 * result into ShareFlyerActivity. The app fills static fields such as Globally.userList,
 * Globally.placesAdapter and ShareFlyerActivity.latitude asynchronously. So each test waits on
 * TestHost.waitFor or idles the main looper before it asserts on them.
 */
package com.telnoro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telnoro.app.adapter.CommentsGetSet;
import com.telnoro.app.adapter.UserWallGetSetData;
import com.telnoro.app.globalFiles.Globally;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The flyer jobs: take, edit, post, cross-post, like, flag, delete, detail, comments, zoom, share and
 * website, each from its start as the app joins it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.PassTabActivity.class, TabHostShadows.PassTabHost.class,
		TabHostShadows.PassTabSpec.class, TabHostShadows.HostActivityManager.class })
public class FlyerJobsTest {
	// Application context from Robolectric, used to build every intent and to reach the package
	// manager.
	Context app;
	// Server record of the user signed in by setUp; its "id" is kept in uid.
	JSONObject user;
	// Id of the signed-in user, passed as user_id or id in every server query these tests make.
	String uid;
	// Picture file that shareScreen hands back as the editor's output. It stays null until
	// shareScreen runs. The cross-post and upload checks compare against this path and these
	// bytes.
	File edited;

	@Before
	public void setUp() throws Exception {
		// Clears TestHost state before the user below is made. Checks such as a wall of exactly 1
		// or 0 flyers rely on nothing left over from an earlier test.
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
		user = TestHost.newUser("Flo");
		uid = user.getString("id");
		// Signs the user in on the app side. The guest test undoes this by blanking the stored
		// user id.
		TestHost.signIn(app, user);
		// Makes Environment report external storage as mounted, for code that checks the storage
		// state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(TestHost.MediaStoreHost.class, "media");
	}

	private TabAct tabs(String tab) {
		// The "tab" extra picks the starting tab. setup() runs create, start and resume, and the
		// tab-host shadows in @Config let TabAct host its child activities.
		return Robolectric.buildActivity(TabAct.class, new Intent(app, TabAct.class).putExtra("tab", tab)).setup().get();
	}

	private static void idle(long millis) {
		// Runs main-looper tasks due within the given time. idle(0) runs only what is already due,
		// while idle(600) also lets delayed posts, such as list layout, run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(View view) {
		// Throws ClassCastException if the view is not a TextView.
		return ((TextView) view).getText().toString();
	}

	private static int background(View view) {
		// Returns the resource id the background drawable was created from. This lets a check
		// compare it with R.drawable.fav and the like, but it only works for backgrounds set from
		// a resource.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The own wall in the profile tab, with its rows laid out. */
	private ListView ownWall(int rows) {
		// The returned TabAct is not kept: the profile tab's activity publishes its list in the
		// static ProfileActivity.userListView.
		tabs("profile");
		// The wall load fills Globally.userList. The wait needs the exact count, so a leftover or
		// missing flyer keeps it from ending.
		TestHost.waitFor(() -> Globally.userList.size() == rows);
		// getChildCount counts only rows already laid out, so the list is given time to lay them
		// out after its adapter is set.
		idle(600);
		assertEquals(rows, ProfileActivity.userListView.getChildCount());
		return ProfileActivity.userListView;
	}

	/** The detail screen a wall row's picture opens, once it shows the picture. */
	private SearchPictureDetail openDetail(View row) {
		// Tapping a row's picture starts the detail. getNextStartedActivity takes that intent off
		// the queue so it can be replayed with buildActivity.
		row.findViewById(R.id.userSearchImage).performClick();
		Intent intent = shadowOf((Activity) row.getContext()).getNextStartedActivity();
		SearchPictureDetail detail = Robolectric.buildActivity(SearchPictureDetail.class, intent).setup().get();
		// The detail loads its picture after setup. A drawable in the picture view means that load
		// has finished.
		TestHost.waitFor(() -> ((ImageView) detail.findViewById(R.id.userSearchImage)).getDrawable() != null);
		return detail;
	}

	/** ShareFlyerActivity as EditFlyerActivity opens it on the editor's result (the picture in {@link #edited}). */
	private ShareFlyerActivity shareScreen() throws Exception {
		// Given a picture path, EditFlyerActivity starts the editor while it is being created, so
		// that intent is already queued.
		EditFlyerActivity edit = Robolectric.buildActivity(EditFlyerActivity.class,
				new Intent(app, EditFlyerActivity.class).putExtra("uri", TestHost.picture().getPath())).setup().get();
		// A fresh picture file becomes the editor's output, distinct from the one passed in the
		// "uri" extra.
		edited = TestHost.picture();
		// A RESULT_OK result with "extra-output-uri" makes EditFlyerActivity start
		// ShareFlyerActivity, as editorResultOpensShareWithTheEditedPicturePath shows in full.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("extra-output-uri", Uri.fromFile(edited)));
		return Robolectric.buildActivity(ShareFlyerActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
	}

	/** Types key by key, each key's suggestions arriving before the next. */
	private static void type(AutoCompleteTextView field, String keys) {
		for (char key : keys.toCharArray()) {
			// Keeps the adapter reference from before the key. A suggestions reply installs a new
			// adapter object, so reference inequality marks that this key's reply has arrived.
			Object before = Globally.placesAdapter;
			// append, not setText, so the field's text watcher sees one more character each time,
			// as with real typing.
			field.append(String.valueOf(key));
			TestHost.waitFor(() -> Globally.placesAdapter != before);
		}
	}

	/** Types the start of a place, picks the first suggestion and waits for its coordinates. */
	private static void pickPlace(ShareFlyerActivity share, String keys, String place) {
		AutoCompleteTextView field = share.findViewById(R.id.locationField);
		type(field, keys);
		// The first suggestion must be exactly the expected place before it is picked.
		assertEquals(place, field.getAdapter().getItem(0));
		// The dropdown must be showing, and idled once, before setListSelection has a row to
		// select.
		field.showDropDown();
		idle(0);
		field.setListSelection(0);
		idle(0);
		// performCompletion commits the selected row as a tap would, replacing the typed keys with
		// the full place name.
		field.performCompletion();
		assertEquals(place, text(field));
		// The pick sets the static coordinates asynchronously, and 0 is treated as not yet set.
		TestHost.waitFor(() -> ShareFlyerActivity.latitude != 0 && ShareFlyerActivity.longitude != 0);
	}

	private static JSONArray wallOf(String userId) throws Exception {
		// Reads a user's wall straight from the server, independent of what the app has loaded.
		// The list sits under Data.result.
		return TestHost.post("user_posts", "id", userId, "fid", "", "limit", "0").getJSONObject("Data").getJSONArray("result");
	}

	private JSONObject serverFlyer(String flyer) throws Exception {
		// Flyer detail as seen by the signed-in user, so per-viewer fields such as
		// getFavouriteStatus and getFlagStatus refer to uid.
		return TestHost.post("telnoro_detail", "telnoro_id", flyer, "user_id", uid).getJSONObject("data");
	}

	private void waitServer(String flyer, String key, String value) {
		// All server values are compared as strings, for example "1" rather than 1.
		TestHost.waitFor(() -> value.equals(serverFlyer(flyer).getString(key)));
	}

	private void assertSent(Intent send, String description) {
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Only the paths are compared, so the URI scheme does not matter; the path must be the one
		// shareScreen stored in edited.
		assertEquals(edited.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(description, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void cameraTabHandsTheTakenOrPickedPictureToTheEditor() throws Exception {
		TabAct tabs = tabs("profile");
		// Tab index 1 of the tab widget is the camera tab. Clicking it makes that tab's activity
		// current.
		TabAct.tabHost.getTabWidget().getChildAt(1).performClick();
		Activity camera = tabs.getLocalActivityManager().getCurrentActivity();
		camera.findViewById(R.id.cameraBtn).performClick();
		Intent shot = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// A cancelled capture starts nothing.
		shadowOf(camera).receiveResult(shot, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(camera).getNextStartedActivity());
		// The camera app writes the picture into the file it was given.
		Files.copy(TestHost.picture().toPath(), Paths.get(TestHost.MediaStoreHost.scanned), StandardCopyOption.REPLACE_EXISTING);
		// Null data with RESULT_OK: the editor's "uri" below comes from MediaStoreHost.scanned,
		// not from the result intent.
		shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null);
		Intent edit = shadowOf(camera).getNextStartedActivity();
		assertEquals(EditFlyerActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(TestHost.MediaStoreHost.scanned, edit.getStringExtra("uri"));

		camera.findViewById(R.id.galleryBtn).performClick();
		Intent pick = shadowOf(camera).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked URI is under the "media" authority, so MediaStoreHost answers the lookup.
		// galleryPath is the file path it reports for the picture.
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/2"));
		TestHost.MediaStoreHost.galleryPath = TestHost.picture().getPath();
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, picked);
		assertEquals(TestHost.MediaStoreHost.galleryPath, shadowOf(camera).getNextStartedActivity().getStringExtra("uri"));
		// A picked picture the media store has no file path for.
		TestHost.MediaStoreHost.galleryPath = null;
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, picked);
		assertNull(shadowOf(camera).getNextStartedActivity());
		// The same toast covers a null path and a missing provider.
		assertEquals("Your selected image path not found from here", ShadowToast.getTextOfLatestToast());
		// and one from a provider that gives no cursor
		ShadowToast.reset();
		// No provider is registered for this authority, so the lookup finds nothing.
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gone/2")));
		assertNull(shadowOf(camera).getNextStartedActivity());
		assertEquals("Your selected image path not found from here", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editorResultOpensShareWithTheEditedPicturePath() throws Exception {
		File taken = TestHost.picture();
		EditFlyerActivity edit = Robolectric.buildActivity(EditFlyerActivity.class,
				new Intent(app, EditFlyerActivity.class).putExtra("uri", taken.getPath())).setup().get();
		Intent editor = shadowOf(edit).getNextStartedActivity();
		// The editor is started by an action string, with the picture's file as the intent data.
		assertEquals("com.adobe.creativesdk.aviary.EDIT", editor.getAction());
		assertEquals(taken.getPath(), editor.getData().getPath());
		// A cancelled edit starts nothing and leaves EditFlyerActivity open, so the user stays on
		// it.
		shadowOf(edit).receiveResult(editor, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertFalse(edit.isFinishing());

		File result = TestHost.picture();
		// On RESULT_OK, the output URI's path becomes ShareFlyerActivity's "imagePath" extra and
		// the edit screen finishes.
		shadowOf(edit).receiveResult(editor, Activity.RESULT_OK,
				new Intent().putExtra("extra-output-uri", Uri.fromFile(result)));
		Intent share = shadowOf(edit).getNextStartedActivity();
		assertEquals(ShareFlyerActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(result.getPath(), share.getStringExtra("imagePath"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void postingAFlyerUploadsThePictureAndFieldsToTheOwnWall() throws Exception {
		ShareFlyerActivity share = shareScreen();
		// Clicking the date field opens the custom date-and-time dialog. Its setTime button writes
		// the formatted value back into the field.
		share.findViewById(R.id.dateField).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Next year's date, so the picked date lies ahead of today.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(year, 2, 5);
		TimePicker time = picker.findViewById(R.id.timePicker1);
		time.setHour(13);
		time.setMinute(5);
		picker.findViewById(R.id.setTime).performClick();
		// Format day/short month/two-digit year with a 12-hour time. 13:05 becomes 01:05 PM, and
		// %02d pads the year modulo 100, so a year ending in 07 gives "07".
		String date = String.format("05/Mar/%02d 01:05 PM", year % 100);
		assertEquals(date, text(share.findViewById(R.id.dateField)));
		pickPlace(share, "Tok", "Tokyo, Japan");
		((TextView) share.findViewById(R.id.descField)).setText("Jazz night");
		((TextView) share.findViewById(R.id.websiteField)).setText("www.jazz.example");
		share.findViewById(R.id.shareBtn).performClick();
		// The success toast arrives only after the upload reply, so the wait covers the whole
		// post.
		TestHost.waitFor(() -> "Flyer posted successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(share.isFinishing());

		JSONArray wall = wallOf(uid);
		assertEquals(1, wall.length());
		JSONObject flyer = wall.getJSONObject(0);
		assertEquals("Tokyo, Japan", flyer.getString("location"));
		assertEquals(date, flyer.getString("date"));
		assertEquals("Jazz night", flyer.getString("description"));
		assertEquals("www.jazz.example", flyer.getString("website"));
		// The uploaded picture must be byte for byte the editor's output in edited, not the
		// picture first given to the editor.
		try (InputStream picture = new URL(flyer.getString("image")).openStream()) {
			assertArrayEquals(Files.readAllBytes(edited.toPath()), picture.readAllBytes());
		}
	}

	@Test
	public void shareChecksEachFieldAndShowsTheServersNoPictureReply() throws Exception {
		// Opened without a picture, so that the server's reply for a flyer without one comes back.
		ShareFlyerActivity share = Robolectric.buildActivity(ShareFlyerActivity.class,
				new Intent(app, ShareFlyerActivity.class)).setup().get();
		View shareBtn = share.findViewById(R.id.shareBtn);
		TextView dateField = share.findViewById(R.id.dateField), descField = share.findViewById(R.id.descField);
		AutoCompleteTextView place = share.findViewById(R.id.locationField);
		// Each click stops at the first failing field, in this order: date, location, description,
		// then whether the place resolved to coordinates.
		shareBtn.performClick();
		assertEquals("Enter date first", dateField.getError().toString());
		dateField.setText("05/Mar/31 01:05 PM");
		shareBtn.performClick();
		assertEquals("Enter location first", place.getError().toString());
		// These keys get no suggestions, so no place is picked and the coordinates stay unset.
		type(place, "Atl");
		assertEquals(0, place.getAdapter().getCount());
		shareBtn.performClick();
		assertEquals("Type description first", descField.getError().toString());
		descField.setText("Party");
		shareBtn.performClick();
		// With every text field filled, the missing coordinates are what blocks the post, and
		// nothing reaches the server.
		assertEquals("Location not available, please select correct location", place.getError().toString());
		assertEquals(0, wallOf(uid).length());

		// Empties the field first, so the typed keys below start the place name from scratch.
		place.setText("");
		pickPlace(share, "Ber", "Berkeley, CA, USA");
		shareBtn.performClick();
		// The server's reply is shown as a toast, and the screen stays open because nothing was
		// posted.
		TestHost.waitFor(() -> "Please upload the telnoro first !".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(share.isFinishing());
		assertEquals(0, wallOf(uid).length());
	}

	@Test
	public void crossPostSendsThePictureToAnotherApp() throws Exception {
		ShareFlyerActivity share = shareScreen();
		((TextView) share.findViewById(R.id.descField)).setText("Jazz night");
		View facebook = share.findViewById(R.id.facebookBtn);
		// The first click starts nothing; only the second does.
		facebook.performClick();
		assertNull(shadowOf(share).getNextStartedActivity());
		facebook.performClick();
		// With no app able to take the share, the button opens a web address carrying the edited
		// file's path.
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + edited.getPath(),
				shadowOf(share).getNextStartedActivity().getDataString());
		// Once an app with a matching share screen is installed, the picture goes straight to it.
		ComponentName target = new ComponentName("com.example.social", "com.example.social.facebook.ShareActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
		// Two clicks again, the same as before the activity was registered.
		facebook.performClick();
		facebook.performClick();
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertEquals(target, sent.getComponent());
		assertSent(sent, "Jazz night");

		// This button wraps its ACTION_SEND in a chooser rather than naming a target, and the
		// inner intent carries the same picture and text.
		share.findViewById(R.id.twitterBtn).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertSent((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), "Jazz night");
	}

	@Test
	public void likeAndUnlikeFromAWallRowAndTheDetail() throws Exception {
		String flyer = TestHost.addFlyer(uid, "Paris, France", 48.8566, 2.3522, "Like me");
		View row = ownWall(1).getChildAt(0);
		View fav = row.findViewById(R.id.favImageView);
		// The row updates its icon and count at once, before the server replies; the server is
		// checked afterwards with waitServer.
		fav.performClick();
		assertEquals(R.drawable.fav, background(fav));
		assertEquals("1", text(row.findViewById(R.id.favTatalView)));
		waitServer(flyer, "FavouriteCount", "1");
		// getFavouriteStatus is uid's own like, separate from the total count.
		assertEquals("1", serverFlyer(flyer).getString("getFavouriteStatus"));
		fav.performClick();
		assertEquals(R.drawable.fav_disable, background(fav));
		assertEquals("0", text(row.findViewById(R.id.favTatalView)));
		waitServer(flyer, "FavouriteCount", "0");

		SearchPictureDetail detail = openDetail(row);
		View detailFav = detail.findViewById(R.id.favImageView);
		// The detail's button is disabled while its request runs. Waiting for isEnabled means the
		// server already holds the new state, so it can be read without waitServer. Each click
		// toggles: first like ("1"), then unlike ("0").
		for (String count : new String[] { "1", "0" }) {
			detailFav.performClick();
			TestHost.waitFor(detailFav::isEnabled);
			assertEquals(count, text(detail.findViewById(R.id.favTatalView)));
			assertEquals(count.equals("1") ? R.drawable.fav : R.drawable.fav_disable, background(detailFav));
			assertEquals(count, serverFlyer(flyer).getString("FavouriteCount"));
			assertEquals(count, serverFlyer(flyer).getString("getFavouriteStatus"));
		}
	}

	@Test
	public void flagAndUnflagFromAWallRowAndTheDetail() throws Exception {
		String flyer = TestHost.addFlyer(uid, "Paris, France", 48.8566, 2.3522, "Flag me");
		View row = ownWall(1).getChildAt(0);
		// The flag control uses the locationImageView id on both the row and the detail.
		View flag = row.findViewById(R.id.locationImageView);
		flag.performClick();
		assertEquals(R.drawable.flag, background(flag));
		waitServer(flyer, "getFlagStatus", "1");
		flag.performClick();
		assertEquals(R.drawable.flag_disable, background(flag));
		waitServer(flyer, "getFlagStatus", "0");

		SearchPictureDetail detail = openDetail(row);
		View detailFlag = detail.findViewById(R.id.locationImageView);
		// Same toggle pattern as the like loop: wait for the button to be enabled again, then read
		// the server directly.
		for (String status : new String[] { "1", "0" }) {
			detailFlag.performClick();
			TestHost.waitFor(detailFlag::isEnabled);
			assertEquals(status.equals("1") ? R.drawable.flag : R.drawable.flag_disable, background(detailFlag));
			assertEquals(status, serverFlyer(flyer).getString("getFlagStatus"));
		}
	}

	@Test
	public void guestGetsTheLoginMessageOnWallRows() throws Exception {
		// A unique place name, so the search below matches this flyer alone.
		String place = TestHost.unique("Gigtown");
		String flyer = TestHost.addFlyer(uid, place, 1.5, 2.5, "Guest flyer");
		// Blanking the stored user id makes the app treat the user as a guest.
		Globally.setuserID("user_id", "", app);
		SearchActivity search = (SearchActivity) tabs("search").getLocalActivityManager().getCurrentActivity();
		AutoCompleteTextView searchField = search.findViewById(R.id.searchField);
		searchField.setText(place);
		// The search runs from the keyboard's search action, not a button.
		searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestHost.waitFor(() -> Globally.searchList.size() == 1);
		idle(600);
		View row = ((ListView) search.findViewById(R.id.searchLocationList)).getChildAt(0);
		for (int button : new int[] { R.id.favImageView, R.id.locationImageView, R.id.userSearchImage }) {
			row.findViewById(button).performClick();
			assertEquals("You need login to access this feature", ShadowToast.getTextOfLatestToast());
		}
		// Exactly three toasts, one per tap, so none of the taps raised any other toast.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(R.drawable.fav_disable, background(row.findViewById(R.id.favImageView)));
		// The picture tap opened no detail for the guest.
		assertNull(shadowOf(search).getNextStartedActivity());
		// The like never reached the server.
		assertEquals("0", serverFlyer(flyer).getString("FavouriteCount"));
	}

	@Test
	public void deleteOwnFlyerAfterTheConfirmation() throws Exception {
		String kept = TestHost.addFlyer(uid, "Rome", 41.9, 12.5, "Keep me");
		String gone = TestHost.addFlyer(uid, "Rome", 41.9, 12.5, "Delete me");
		ListView wall = ownWall(2);
		// Rows are newest first, so row 0 is the flyer added last ("gone").
		wall.getChildAt(0).findViewById(R.id.deleteFlyerLay).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete !", shadowOf(confirm).getTitle().toString());
		assertEquals("Are you sure to want delete this flyer ?", shadowOf(confirm).getMessage().toString());
		// Cancelling leaves both rows.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertEquals(2, wall.getAdapter().getCount());

		wall.getChildAt(0).findViewById(R.id.deleteFlyerLay).performClick();
		// Confirming removes the row locally, already after idle(0), while the server delete
		// finishes later.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(1, wall.getAdapter().getCount());
		// The remaining row must be the older flyer, which proves the tapped row was the one
		// deleted.
		assertEquals(kept, ((UserWallGetSetData) wall.getAdapter().getItem(0)).getFlyerId());
		TestHost.waitFor(() -> "Telnoro Deleted successfully!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Telnoro Detail not found",
				TestHost.post("telnoro_detail", "telnoro_id", gone, "user_id", uid).getString("Message"));
		assertEquals(1, wallOf(uid).length());

		// On another user's wall the delete control is hidden.
		String other = TestHost.newUser("Gus").getString("id");
		TestHost.addFlyer(other, "Rome", 41.9, 12.5, "Not mine");
		Activity visit = Robolectric.buildActivity(UserProfileDetailActivity.class, new Intent(app,
				UserProfileDetailActivity.class).putExtra("user", "user").putExtra("userId", other)).setup().get();
		ListView otherWall = visit.findViewById(R.id.userListView);
		TestHost.waitFor(() -> otherWall.getChildCount() == 1);
		// INVISIBLE rather than GONE, so the control still takes up its space in the row.
		assertEquals(View.INVISIBLE, otherWall.getChildAt(0).findViewById(R.id.deleteFlyerLay).getVisibility());
	}

	@Test
	public void deleteOnTheOwnProfileOpenedFromAFlyerDetail() throws Exception {
		for (int i = 0; i < 3; i++) {
			TestHost.addFlyer(uid, "Rome", 41.9, 12.5, "Mine" + i);
		}
		// The profile tab is loaded with all three rows before the profile screen opens.
		ownWall(3);
		// the intent the detail's avatar gives (activity feed, liked flyer, avatar)
		UserProfileDetailActivity own = Robolectric.buildActivity(UserProfileDetailActivity.class,
				new Intent(app, UserProfileDetailActivity.class).putExtra("user", "user").putExtra("userId", uid)).setup().get();
		// Here the list is this activity's own userListView, not ProfileActivity's static one.
		TestHost.waitFor(() -> own.userListView.getChildCount() == 3);
		// Newest first: deleting row 0 removes Mine2, leaving Mine1 on top, then removes Mine1,
		// leaving Mine0.
		for (String left : new String[] { "Mine1", "Mine0" }) {
			own.userListView.getChildAt(0).findViewById(R.id.deleteFlyerLay).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(600);
			assertEquals(left, ((UserWallGetSetData) own.userListView.getAdapter().getItem(0)).getFlyerDesc());
		}
		assertEquals(1, own.userListView.getAdapter().getCount());
		// The server deletes lag behind the list, so the wall count is awaited.
		TestHost.waitFor(() -> wallOf(uid).length() == 1);
	}

	@Test
	public void deleteFromTheDetailOfAnOwnFlyer() throws Exception {
		String flyer = TestHost.addFlyer(uid, "Rome", 41.9, 12.5, "Only one");
		ListView wall = ownWall(1);
		SearchPictureDetail detail = openDetail(wall.getChildAt(0));
		// The delete control is visible only because the flyer belongs to uid.
		View delete = detail.findViewById(R.id.deleteFlyerLay);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// No confirmation dialog is clicked here; the detail finishes once the delete is done.
		delete.performClick();
		TestHost.waitFor(detail::isFinishing);
		assertEquals("Telnoro Detail not found",
				TestHost.post("telnoro_detail", "telnoro_id", flyer, "user_id", uid).getString("Message"));
		// A follow elsewhere has the profile tab reload on its return: its wall is empty now.
		String gus = TestHost.newUser("Gus").getString("id");
		UserProfileDetailActivity other = Robolectric.buildActivity(UserProfileDetailActivity.class,
				new Intent(app, UserProfileDetailActivity.class).putExtra("user", "aa").putExtra("userId", gus)).setup().get();
		TestHost.waitFor(() -> other.userNameView.getText().toString().equals("Gus Tester"));
		// Following sets Globally.GET_USER_PROFILE. The profile tab reads that flag when it
		// resumes and reloads its wall.
		other.findViewById(R.id.follow_unfollow_btn).performClick();
		TestHost.waitFor(() -> Globally.GET_USER_PROFILE);
		// Resumes the profile tab's activity by hand, as returning to it would.
		new Instrumentation().callActivityOnResume((Activity) wall.getContext());
		TestHost.waitFor(() -> Globally.userList.isEmpty());
		idle(600);
		// The reload leaves the wall with no rows, since its only flyer was deleted.
		assertEquals(0, wall.getChildCount());
	}

	@Test
	public void detailShowsTheServersFlyerAndNewestComments() throws Exception {
		String flyer = TestHost.addFlyer(uid, "Berlin, Germany", 52.52, 13.405, "Techno night");
		for (int i = 1; i <= 5; i++) {
			TestHost.post("add_comments", "user_id", uid, "telnoro_id", flyer, "comment", "Comment " + i);
		}
		View row = ownWall(1).getChildAt(0);
		// A like from someone else after the wall was loaded: the detail shows the server's count.
		TestHost.post("image_like_unlike", "user_id", TestHost.newUser("Fan").getString("id"), "post_id", flyer, "status", "1");
		SearchPictureDetail detail = openDetail(row);
		TestHost.waitFor(() -> "1".equals(text(detail.findViewById(R.id.favTatalView))));
		assertEquals("Flo Tester", text(detail.findViewById(R.id.userNameText)));
		assertEquals("Berlin, Germany", text(detail.findViewById(R.id.laocationView)));
		assertEquals("05/Mar/30 01:05 PM", text(detail.findViewById(R.id.dateView)));
		assertEquals("Techno night", text(detail.findViewById(R.id.descSearchField)));
		assertEquals("www.example.com", text(detail.findViewById(R.id.websiteSearchView)));
		assertEquals(View.GONE, detail.findViewById(R.id.noCommentYet).getVisibility());
		ListView comments = detail.findViewById(R.id.searchPicListView);
		// Five comments were posted, but the detail lists only four, newest first: item i is
		// "Comment " + (5 - i), so Comment 1 is left out.
		assertEquals(4, comments.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals("Comment " + (5 - i), ((CommentsGetSet) comments.getAdapter().getItem(i)).getCommentTitle());
		}
		// A comment row opens the popup with these comments, not "No Comments".
		comments.performItemClick(null, 0, 0);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(4, ((ListView) popup.findViewById(R.id.commentLvPopup)).getAdapter().getCount());
		assertEquals(View.GONE, popup.findViewById(R.id.noCommentsView).getVisibility());
	}

	@Test
	public void commentPostedFromThePopupShowsInTheList() throws Exception {
		String flyer = TestHost.addFlyer(uid, "Oslo", 59.9, 10.7, "Say something");
		SearchPictureDetail detail = openDetail(ownWall(1).getChildAt(0));
		View noComment = detail.findViewById(R.id.noCommentYet);
		// With no comments yet, the detail shows noCommentYet, which also opens the popup.
		TestHost.waitFor(() -> noComment.getVisibility() == View.VISIBLE);
		noComment.performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		TextView send = popup.findViewById(R.id.sendButtonComment), field = popup.findViewById(R.id.sendFieldComment);
		// Send is enabled only when the field holds something other than spaces: empty and "   "
		// keep it off.
		assertFalse(send.isEnabled());
		field.setText("   ");
		assertFalse(send.isEnabled());
		field.setText("  Great gig ");
		assertTrue(send.isEnabled());
		send.performClick();
		ListView list = popup.findViewById(R.id.commentLvPopup);
		TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The comment is stored trimmed, without the surrounding spaces.
		assertEquals("Great gig", ((CommentsGetSet) list.getAdapter().getItem(0)).getCommentTitle());
		// Posting in the popup also refreshes the detail's own list and hides noCommentYet.
		assertEquals(1, ((ListView) detail.findViewById(R.id.searchPicListView)).getAdapter().getCount());
		assertEquals(View.GONE, noComment.getVisibility());
		assertEquals("", text(field));
		// The server copy is read directly, to show the comment was actually stored.
		JSONArray stored = TestHost.post("get_comments", "post_id", flyer).getJSONArray("comments");
		assertEquals(1, stored.length());
		assertEquals("Great gig", stored.getJSONObject(0).getString("comment"));
	}

	@Test
	public void pictureZoomsFullScreenAndBackCloses() throws Exception {
		TestHost.addFlyer(uid, "Lima", -12.0, -77.0, "Zoom me");
		SearchPictureDetail detail = openDetail(ownWall(1).getChildAt(0));
		View zoom = detail.findViewById(R.id.ZoomLay);
		assertEquals(View.GONE, zoom.getVisibility());
		// On the detail screen, tapping the picture opens the zoom layer instead of starting
		// another screen.
		detail.findViewById(R.id.userSearchImage).performClick();
		assertEquals(View.VISIBLE, zoom.getVisibility());
		TestHost.waitFor(() -> ((ImageView) detail.findViewById(R.id.pinchZoomImage)).getDrawable() != null);
		// Back first closes the zoom layer and only the next back finishes the detail.
		detail.onBackPressed();
		assertEquals(View.GONE, zoom.getVisibility());
		assertFalse(detail.isFinishing());
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void shareSendsTheSavedPictureAndDescription() throws Exception {
		TestHost.addFlyer(uid, "Quito", -0.18, -78.47, "Surf contest");
		TestHost.addFlyer(uid, "Quito", -0.18, -78.47, "");
		// Newest first: row 0 is the flyer with the empty description and row 1 is "Surf contest",
		// matching the order of texts.
		ListView wall = ownWall(2);
		// An empty description sends the fixed "Sent from Android." text in its place.
		String[] texts = { "Sent from Android.", "Surf contest" };
		for (int i = 0; i < 2; i++) {
			SearchPictureDetail detail = openDetail(wall.getChildAt(i));
			detail.findViewById(R.id.shareSearchPicLay).performClick();
			Intent chooser = shadowOf(detail).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("image/jpeg", send.getType());
			assertEquals("Telnoro", send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(texts[i], send.getStringExtra(Intent.EXTRA_TEXT));
			// The picture is saved to a file for the share, and it must not be empty.
			File saved = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			assertTrue(saved.length() > 0);
			detail.onBackPressed();
			// Leaving the detail removes the saved file again.
			assertFalse(saved.exists());
		}
	}

	@Test
	public void websiteOpensInTheWebViewWithAScheme() throws Exception {
		TestHost.addFlyer(uid, "Cairo", 30.0, 31.2, "Visit us");
		SearchPictureDetail detail = openDetail(ownWall(1).getChildAt(0));
		detail.findViewById(R.id.websiteSearchView).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(TermsConditionsActivity.class.getName(), open.getComponent().getClassName());
		// "stat" set to "detail" makes TermsConditionsActivity show the web view and hide the
		// terms layout.
		assertEquals("detail", open.getStringExtra("stat"));
		TermsConditionsActivity site = Robolectric.buildActivity(TermsConditionsActivity.class, open).setup().get();
		assertEquals(View.VISIBLE, site.findViewById(R.id.websiteWebView).getVisibility());
		assertEquals(View.GONE, site.findViewById(R.id.terms_Lay).getVisibility());
		assertEquals("http://www.example.com", shadowOf((android.webkit.WebView) site.findViewById(R.id.websiteWebView)).getLastLoadedUrl());
		// An address that has its scheme is loaded as it is.
		site = Robolectric.buildActivity(TermsConditionsActivity.class,
				new Intent(open).putExtra("site", "https://secure.example.org/gigs")).setup().get();
		assertEquals("https://secure.example.org/gigs", shadowOf((android.webkit.WebView) site.findViewById(R.id.websiteWebView)).getLastLoadedUrl());
	}
}
