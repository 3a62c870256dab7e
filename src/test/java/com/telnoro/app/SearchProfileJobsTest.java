/*
 * Drives the search tab, own and other users' profiles, the follower wall and the follow lists
 * through their real screens under Robolectric, with users, flyers and follows created on the
 * backend through TestHost before each screen opens. Screens open either inside TabAct, whose tab
 * screens come from the TabHostShadows manager, or alone through open. That manager forwards no
 * lifecycle calls, so tests resume or destroy a tab screen themselves. Asynchronous loads are
 * awaited with TestHost.waitFor, and idle advances main-looper time. The spots counter and the
 * varying longitude keep one location test from seeing another's flyers.
 */
package com.telnoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnoro.app.adapter.FolloerGetterSetter;
import com.telnoro.app.adapter.UserWallGetSetData;
import com.telnoro.app.globalFiles.Globally;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Search, profile and follow jobs (J12 to J15, J34 to J40), run from their start against the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.PassTabActivity.class, TabHostShadows.PassTabHost.class,
		TabHostShadows.PassTabSpec.class, TabHostShadows.HostActivityManager.class })
public class SearchProfileJobsTest {
	// Counts spot() calls; setUp never resets it, so each location test's spot lies 3 degrees of
	// latitude past the previous one's.
	static int spots;
	Context app;
	// The TabAct opened last by tab(); the user-search test clicks its tab widget and reads its
	// current tab screen.
	TabAct tabs;

	@Before
	public void setUp() {
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
	}

	// Advances the main looper's clock by ms and runs whatever falls due, including delayed posts;
	// background threads are not waited for, which is what TestHost.waitFor is for.
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The host's resume of a tab screen: on a device LocalActivityManager resumes it when TabAct resumes
	 * (after TabAct.onCreate set Globally.tabNumber) and again whenever TabAct comes back to the front;
	 * HostActivityManager resumes it once, inside TabAct.onCreate.
	 */
	private static void resumeTab(Activity tab) {
		// A new Instrumentation is enough, since callActivityOnResume only drives the given
		// activity; this stands in for the resumes that HostActivityManager's empty dispatchResume
		// drops.
		new Instrumentation().callActivityOnResume(tab);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs create, start and resume and makes the screen visible, so its views can be
		// clicked as soon as this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private Activity tab(String tab) {
		// The "tab" extra picks the tab TabAct shows; under HostActivityManager the current
		// activity is the tab screen started last.
		tabs = open(TabAct.class, new Intent(app, TabAct.class).putExtra("tab", tab));
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** A guest's search tab, opened the way AskLoginActivity's skip opens it. */
	private SearchActivity guestSearch() {
		AskLoginActivity ask = open(AskLoginActivity.class, new Intent(app, AskLoginActivity.class));
		// Skip only records a TabAct start; Robolectric launches nothing itself, so the recorded
		// intent is opened by hand.
		ask.findViewById(R.id.skipLogin).performClick();
		return (SearchActivity) open(TabAct.class, shadowOf(ask).getNextStartedActivity()).getLocalActivityManager()
				.getCurrentActivity();
	}

	/** The host's location service: permission granted, GPS off, the network provider on or off. */
	private LocationManager locations(boolean on) {
		// The permission is granted at the application so the screen's check passes; GPS is off in
		// every case, leaving the network flag as the only switch the tests turn.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		return manager;
	}

	private static void fix(LocationManager manager, double lat, double lng) {
		// The fix is stamped with the network provider and the current time; simulateLocation
		// hands it to registered listeners and keeps it as the last known location.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
	}

	/** A point at sea that no other test uses; each call gives one some 200 miles from the last. */
	private static double[] spot() {
		// Latitude steps -60, -57, -54 with each call; longitude adds nanoTime mod 5000 over 100,
		// so for a positive nanoTime it lies between -170 and -120.01, e.g. a remainder of 2500
		// gives -145.
		return new double[] { -60 + 3 * spots++, -170 + (System.nanoTime() % 5000) / 100.0 };
	}

	private static List<String> shown(ListView list) {
		List<String> out = new ArrayList<String>();
		// The null check is in the loop condition, so a list with no adapter yet gives an empty
		// result; items are cast to UserWallGetSetData, so this fits flyer lists only.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((UserWallGetSetData) list.getAdapter().getItem(i)).getFlyerDesc());
		}
		return out;
	}

	private static void waitShown(ListView list, int rows) {
		// The count must match exactly, so waitShown(list, 0) passes only once an adapter exists
		// and is empty; the 100 ms idle then lets the list lay out the rows that tests reach
		// through getChildAt.
		TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		idle(100);
	}

	private static void scrollToEnd(ListView list) {
		// In the radius test, selecting the last row is what brings the next page, as each
		// following waitShown checks.
		list.setSelection(list.getCount() - 1);
		idle(100);
	}

	private static int background(View view) {
		// The resource id the background drawable was made from, so tests compare it with
		// R.drawable.follow or R.drawable.unfollow.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static JSONObject profile(JSONObject user, JSONObject viewer) throws Exception {
		// id is the profile's owner and fid the viewer; the follow status in the reply is the
		// viewer's towards the owner.
		return TestHost.post("user_profile", "id", user.getString("id"), "fid", viewer.getString("id"));
	}

	private static boolean follows(JSONObject viewer, JSONObject user) throws Exception {
		// Reads user_follow_status from the first user_detail entry; "1" means following, and any
		// other value counts as not following.
		return profile(user, viewer).getJSONArray("user_detail").getJSONObject(0).getString("user_follow_status").equals("1");
	}

	private static void follow(JSONObject who, JSONObject whom) throws Exception {
		// Status "1" records that who follows whom; the failure-reply test sends the same call
		// with "0" to undo it.
		TestHost.post("add_followers", "uid", who.getString("id"), "fid", whom.getString("id"), "status", "1");
	}

	/** The user's profile edited with a picture, as EditProfileActivity sends it. */
	private static void editProfile(JSONObject user, String site) throws Exception {
		MultipartEntity entity = new MultipartEntity();
		// Keys and values alternate, so the loop takes pairs at i and i + 1: i = 0 adds id, i = 2
		// first_name, up to i = 10 website.
		String[] fields = { "id", user.getString("id"), "first_name", user.getString("first_name"), "last_name",
				"Tester", "about", "About me", "location", "Oslo", "website", site };
		for (int i = 0; i < fields.length; i += 2) {
			entity.addPart(fields[i], new StringBody(fields[i + 1]));
		}
		entity.addPart("image", new FileBody(TestHost.picture()));
		HttpPost post = new HttpPost(Globally.EDIT_USER);
		post.setEntity(entity);
		// The reply body is only drained, never checked, so a failed edit surfaces only later as
		// wrong profile text.
		new DefaultHttpClient().execute(post).getEntity().consumeContent();
	}

	@Test
	public void flyersNearMeByRadiusThenPaged() throws Exception {
		String owner = TestHost.newUser("Nia").getString("id");
		double[] at = spot();
		// Each flyer sits miles/69.09 degrees of latitude north of the spot and is labelled with
		// its mile count, so mi3 is nearest and mi40 farthest.
		for (int miles : new int[] { 3, 8, 20, 40 }) {
			TestHost.addFlyer(owner, "Sea", at[0] + miles / 69.09, at[1], "mi" + miles);
		}
		// With the network provider off, opening the search tab must raise the enable-location
		// dialog.
		LocationManager manager = locations(false);
		SearchActivity search = guestSearch();
		assertEquals("Location is disabled on your device. Would you like to enable it?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Enabling the provider and sending a fix only take effect through a resume, which the
		// shadow manager never sends itself.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		fix(manager, at[0], at[1]);
		resumeTab(search);
		// 1.7 s of main-looper time lets delayed work queued by the resume run before the list is
		// awaited.
		idle(1700);
		ListView list = search.searchLocationList;
		waitShown(list, 3);
		// Rows come out newest first, the reverse of insertion, and mi40 is missing, so it lies
		// outside the starting radius.
		assertEquals(Arrays.asList("mi20", "mi8", "mi3"), shown(list));
		int[] options = { R.id.fiveMilesLay, R.id.tenMilesLay, R.id.fiftyMilesLay };
		// Five, ten and fifty miles give 1, 2 and 3 rows: i = 0 keeps mi3, i = 1 adds mi8, and i =
		// 2 fills a first page of three from the four flyers in range; toasts are cleared each
		// round so later checks see only new ones.
		for (int i = 0; i < 3; i++) {
			ShadowToast.reset();
			search.findViewById(R.id.locationRadius).performClick();
			search.findViewById(options[i]).performClick();
			waitShown(list, i + 1);
		}
		assertEquals(Arrays.asList("mi40", "mi20", "mi8"), shown(list));
		// No end-of-posts toast yet, as a fourth flyer remains for the next page.
		assertFalse(ShadowToast.showedToast("No more posts"));
		scrollToEnd(list);
		waitShown(list, 4);
		assertEquals("mi3", shown(list).get(3));
		// A second scroll past the fourth row finds nothing more and only then shows the toast.
		scrollToEnd(list);
		assertTrue(ShadowToast.showedToast("No more posts"));

		// A place that has no flyers, then the screen comes back: the radius search and its next page.
		search.searchField.setText(TestHost.unique("Nowhere"));
		search.findViewById(R.id.locationSearch).performClick();
		TestHost.waitFor(() -> ShadowToast.showedToast("No data matching your search"));
		// The resume must drop the empty place search and rebuild the radius result, which pages
		// again from three rows to four.
		resumeTab(search);
		waitShown(list, 3);
		scrollToEnd(list);
		waitShown(list, 4);
		assertEquals("mi3", shown(list).get(3));

		// Leaving the screen for good ends its location updates.
		assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		new Instrumentation().callActivityOnDestroy(search);
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void searchByPlaceTextWithSuggestions() throws Exception {
		String owner = TestHost.newUser("Pia").getString("id");
		// Unique descriptions keep these flyers apart from flyers other runs leave at the same
		// places.
		String oak = TestHost.unique("oak"), berkeley = TestHost.unique("berk");
		TestHost.addFlyer(owner, "Oakland, CA, USA", 37.80, -122.27, oak);
		TestHost.addFlyer(owner, "Berkeley, CA, USA", 37.87, -122.27, berkeley);
		SearchActivity search = guestSearch();
		for (String key : new String[] { "O", "a", "k" }) {
			// Each key waits until a new suggestions adapter replaces the old one, so exactly one
			// reply lands per key; after "Oak" a single suggestion remains.
			ArrayAdapter<String> before = Globally.placesAdapter;
			search.searchField.append(key);
			TestHost.waitFor(() -> Globally.placesAdapter != before);
		}
		assertEquals(1, Globally.placesAdapter.getCount());
		// keys typed faster than their suggestions come back
		search.searchField.setText("");
		// Keys go in with no waiting; the real 1.5 s sleep lets replies for "O" and "Oa" arrive
		// late, and the wait then requires that the final adapter still holds only the Oakland
		// entry.
		for (String key : new String[] { "O", "a", "k" }) {
			search.searchField.append(key);
		}
		Thread.sleep(1500);
		TestHost.waitFor(() -> Globally.placesAdapter.getCount() == 1 && Globally.placesAdapter.getItem(0).equals("Oakland, CA, USA"));
		search.searchField.setText(Globally.placesAdapter.getItem(0));
		// The keyboard's search action runs the search here, and the button does so for Berkeley
		// below.
		search.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = search.searchLocationList;
		TestHost.waitFor(() -> shown(list).contains(oak));
		// The two flyers are only 0.07 degrees of latitude apart, yet each place search must show
		// just its own.
		assertFalse(shown(list).contains(berkeley));
		search.searchField.setText("Berkeley");
		search.findViewById(R.id.locationSearch).performClick();
		TestHost.waitFor(() -> shown(list).contains(berkeley));
		assertFalse(shown(list).contains(oak));
		search.searchField.setText(TestHost.unique("Nowhere"));
		search.findViewById(R.id.locationSearch).performClick();
		TestHost.waitFor(() -> ShadowToast.showedToast("No data matching your search"));
		// A search with no match empties the list instead of keeping the Berkeley rows.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void pullToRefreshReloadsPageZeroAndShowsTheLogo() throws Exception {
		String owner = TestHost.newUser("Rex").getString("id");
		double[] at = spot();
		for (int i = 0; i < 4; i++) {
			// All four flyers share the spot, so the order comes from insertion alone.
			TestHost.addFlyer(owner, "Sea", at[0], at[1], "pull" + i);
		}
		// The provider is on from the start, so no dialog appears and the fix plus a resume load
		// the list.
		LocationManager manager = locations(true);
		SearchActivity search = guestSearch();
		fix(manager, at[0], at[1]);
		resumeTab(search);
		idle(1700);
		ListView list = search.searchLocationList;
		waitShown(list, 3);
		// Before any refresh the first row's logo is invisible.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.logoImageView).getVisibility());
		scrollToEnd(list);
		waitShown(list, 4);
		// Back at the top, so the drag starts over the list's first row.
		list.setSelection(0);
		idle(100);
		pull(search, list);
		// The pull empties the adapter at once, before any reply arrives.
		assertEquals(0, list.getAdapter().getCount());
		// The refresh stores a logo that getLogoImage then returns; rows shown after that carry it
		// visible.
		TestHost.waitFor(() -> !Globally.getLogoImage("logo", app).isEmpty());
		idle(1700);
		waitShown(list, 3);
		assertEquals(Arrays.asList("pull3", "pull2", "pull1"), shown(list));
		ImageView logo = list.getChildAt(0).findViewById(R.id.logoImageView);
		assertEquals(View.VISIBLE, logo.getVisibility());
		TestHost.waitFor(() -> logo.getDrawable() != null);

		// With no active network, a pull must only toast INTERNET_MSG and leave the three rows in
		// place.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		resumeTab(search);
		ShadowToast.reset();
		pull(search, list);
		assertEquals(Globally.INTERNET_MSG, ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getAdapter().getCount());
	}

	/** A drag down from the list's top over the screen's width. */
	private static void pull(Activity screen, ListView list) {
		// All three events share one down time; move and up land at y = 10 + display width, e.g. a
		// 320 px display drags from y 10 to y 330.
		long now = SystemClock.uptimeMillis();
		int width = screen.getResources().getDisplayMetrics().widthPixels;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 10 + width, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 50, 10 + width, 0));
	}

	@Test
	public void searchUsersByNameOpensTheirProfile() throws Exception {
		SearchActivity guest = guestSearch();
		// A guest's tap on find-user gives the login toast, and the user field stays hidden.
		guest.findViewById(R.id.findUserLayout).performClick();
		assertEquals("You need login to access this feature", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, guest.userSearchField.getVisibility());

		JSONObject user = TestHost.newUser(TestHost.unique("Zed"));
		TestHost.signIn(app, user);
		// Signed in, TabAct opens on the profile tab; clicking tab widget child 0 switches to the
		// search tab, which becomes the manager's current activity.
		tab("profile");
		TabAct.tabHost.getTabWidget().getChildAt(0).performClick();
		SearchActivity search = (SearchActivity) tabs.getLocalActivityManager().getCurrentActivity();
		search.findViewById(R.id.findUserLayout).performClick();
		// A single space counts as no name and gives the prompt toast.
		search.userSearchField.setText(" ");
		search.findViewById(R.id.locationSearch).performClick();
		assertEquals("Enter username first", ShadowToast.getTextOfLatestToast());
		search.userSearchField.setText(user.getString("first_name"));
		search.userSearchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = search.searchUserList;
		waitShown(list, 1);
		// New users carry the last name Tester, as every name assertion here shows, so the row
		// reads the first name plus " Tester".
		String name = user.getString("first_name") + " Tester";
		assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.userViewAct)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(search).getNextStartedActivity();
		// A row tap from search tags the profile intent with user = "aa"; the follow lists send
		// "user" instead.
		assertEquals("aa", next.getStringExtra("user"));
		UserProfileDetailActivity profile = open(UserProfileDetailActivity.class, next);
		TestHost.waitFor(() -> profile.userNameView.getText().toString().equals(name));

		// An unmatched name empties the list and shows "No User" in the no-posts view.
		search.userSearchField.setText(TestHost.unique("nobody"));
		search.findViewById(R.id.locationSearch).performClick();
		waitShown(list, 0);
		assertEquals(View.VISIBLE, search.noPostsView.getVisibility());
		assertEquals("No User", search.noPostsView.getText().toString());
	}

	@Test
	public void myProfileAndWallPageOnScroll() throws Exception {
		JSONObject me = TestHost.newUser("Mae");
		// The edit adds last name Tester, a website with no scheme, about text, location and a
		// picture, all of which the profile must show.
		editProfile(me, "www.mae.example");
		for (int i = 0; i < 4; i++) {
			TestHost.addFlyer(me.getString("id"), "Oslo", 59.9, 10.7, "mine" + i);
		}
		// Abe following Mae gives her one follower and no following.
		follow(TestHost.newUser("Abe"), me);
		TestHost.signIn(app, me);
		ProfileActivity profile = (ProfileActivity) tab("profile");
		// Globally.userList holds the loaded wall, three posts per page.
		TestHost.waitFor(() -> Globally.userList.size() == 3);
		assertEquals("Mae Tester", profile.userNameView.getText().toString());
		assertEquals(me.getString("email"), profile.useremailView.getText().toString());
		assertEquals("1", profile.followerCount.getText().toString());
		assertEquals("0", profile.followingCount.getText().toString());
		assertEquals("www.mae.example", profile.userWebsiteView.getText().toString());
		assertEquals("About me", profile.userAboutView.getText().toString());
		assertEquals("Oslo", profile.userlocationView.getText().toString());
		TestHost.waitFor(() -> profile.userImageProfile.getDrawable() != null);
		idle(1000);
		// Scrolling far past the end reaches the bottom of the scroll view, which loads page two
		// holding only the oldest post, mine0.
		profile.profileScroll.scrollTo(0, 100000);
		TestHost.waitFor(() -> Globally.userList.size() == 4);
		assertEquals("mine0", Globally.userList.get(3).getFlyerDesc());
		idle(1000);
		// A further scroll has nothing left to load and shows the end toast.
		profile.profileScroll.scrollTo(0, 100000);
		assertEquals("No more posts", ShadowToast.getTextOfLatestToast());
		// the spinner's timeout leaves loaded posts without the no-posts text
		idle(8000);
		assertEquals(View.GONE, profile.nopostsView.getVisibility());
		profile.userWebsiteView.performClick();
		Intent browser = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.mae.example", browser.getDataString());
	}

	@Test
	public void followerWallShowsFlyersOfFollowedUsers() throws Exception {
		// a user with no flyers of their own
		JSONObject me = TestHost.newUser("Fen"), gus = TestHost.newUser("Gus"), kim = TestHost.newUser("Kim");
		TestHost.addFlyer(gus.getString("id"), "Oslo", 59.9, 10.7, "gus1");
		// Hal's flyer is placed between Gus's and is never followed, so the wall must skip it.
		TestHost.addFlyer(TestHost.newUser("Hal").getString("id"), "Oslo", 59.9, 10.7, "hal");
		TestHost.addFlyer(gus.getString("id"), "Oslo", 59.9, 10.7, "gus2");
		TestHost.addFlyer(kim.getString("id"), "Oslo", 59.9, 10.7, "kim1");
		TestHost.addFlyer(kim.getString("id"), "Oslo", 59.9, 10.7, "kim2");
		follow(me, gus);
		follow(me, kim);
		TestHost.signIn(app, me);
		ProfileActivity profile = (ProfileActivity) tab("profile");
		// followerList is static on ProfileActivity; its first page holds three of the four flyers
		// from followed users.
		TestHost.waitFor(() -> ProfileActivity.followerList.size() == 3);
		profile.findViewById(R.id.followerWallButton).performClick();
		assertEquals(View.VISIBLE, profile.followerlistViewLay.getVisibility());
		assertEquals(View.GONE, profile.listViewLay.getVisibility());
		// Newest first across both followed users, with gus1 left for the next page.
		assertEquals(Arrays.asList("kim2", "kim1", "gus2"), shown(profile.follwerListView));
		idle(1000);
		profile.profileScroll.scrollTo(0, 100000);
		TestHost.waitFor(() -> ProfileActivity.followerList.size() == 4);
		idle(1000);
		assertEquals("gus1", shown(profile.follwerListView).get(3));
		// All four rows are laid out as child views, not just held by the adapter.
		assertEquals(4, profile.follwerListView.getChildCount());
		idle(8000);
		assertEquals(View.GONE, profile.nopostsView.getVisibility());
	}

	@Test
	public void followListsOpenFromTheCountsAndFollowBack() throws Exception {
		JSONObject me = TestHost.newUser("Ivy"), abe = TestHost.newUser("Abe");
		follow(abe, me);
		follow(TestHost.newUser("Bea"), me);
		TestHost.signIn(app, me);
		ProfileActivity profile = (ProfileActivity) tab("profile");
		TestHost.waitFor(() -> profile.followerCount.getText().toString().equals("2"));
		profile.findViewById(R.id.followingLay).performClick();
		// The following count is zero, so tapping the following row starts nothing.
		assertNull(shadowOf(profile).getNextStartedActivity());
		profile.findViewById(R.id.followerLay).performClick();
		FollowerFollowingActivity list = open(FollowerFollowingActivity.class, shadowOf(profile).getNextStartedActivity());
		assertEquals("Follower", list.followerView.getText().toString());
		TestHost.waitFor(() -> list.followerList.getAdapter() != null && list.followerList.getAdapter().getCount() == 2);
		idle(100);
		// Follower order is not fixed, so Abe's row is found by user id: 0 if the first item is
		// his, else 1.
		int row = ((FolloerGetterSetter) list.followerList.getAdapter().getItem(0)).getUserId().equals(abe.getString("id")) ? 0 : 1;
		View abeRow = list.followerList.getChildAt(row);
		View button = abeRow.findViewById(R.id.follow_unfollow_image);
		// Ivy does not follow Abe, so his button shows follow; each tap flips the drawable at
		// once, and the server state is awaited afterwards.
		assertEquals(R.drawable.follow, background(button));
		button.performClick();
		assertEquals(R.drawable.unfollow, background(button));
		TestHost.waitFor(() -> follows(me, abe));
		button.performClick();
		assertEquals(R.drawable.follow, background(button));
		TestHost.waitFor(() -> !follows(me, abe));
		// A row tap opens Abe's profile, passing his userId and user = "user".
		list.followerList.performItemClick(abeRow, row, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(UserProfileDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(abe.getString("id"), next.getStringExtra("userId"));
		assertEquals("user", next.getStringExtra("user"));

		// On the following list an unfollow tap holds when the row is bound again, so the next tap follows.
		follow(me, abe);
		// A follow made on the backend only shows once a resume refreshes the profile's counts.
		resumeTab(profile);
		TestHost.waitFor(() -> profile.followingCount.getText().toString().equals("1"));
		profile.findViewById(R.id.followingLay).performClick();
		FollowerFollowingActivity following = open(FollowerFollowingActivity.class, shadowOf(profile).getNextStartedActivity());
		TestHost.waitFor(() -> following.followerList.getAdapter() != null && following.followerList.getAdapter().getCount() == 1);
		idle(100);
		View followingRow = following.followerList.getChildAt(0);
		View unfollow = followingRow.findViewById(R.id.follow_unfollow_image);
		assertEquals(R.drawable.unfollow, background(unfollow));
		unfollow.performClick();
		TestHost.waitFor(() -> !follows(me, abe));
		// Binding row 0 again with its own view as convertView must keep the local unfollow, so
		// the drawable reads follow and the next tap follows again.
		following.followerList.getAdapter().getView(0, followingRow, following.followerList);
		assertEquals(R.drawable.follow, background(unfollow));
		unfollow.performClick();
		TestHost.waitFor(() -> follows(me, abe));
	}

	@Test
	public void anotherUsersProfilePagesAndFollowChangesBothProfiles() throws Exception {
		JSONObject me = TestHost.newUser("Mia"), fay = TestHost.newUser("Fay");
		// Seven flyers page as 3, 6 and then 7 rows.
		for (int i = 0; i < 7; i++) {
			TestHost.addFlyer(fay.getString("id"), "Oslo", 59.9, 10.7, "fay" + i);
		}
		TestHost.signIn(app, me);
		ProfileActivity mine = (ProfileActivity) tab("profile");
		TestHost.waitFor(() -> mine.followingCount.getText().toString().equals("0"));
		// the intent SearchActivity's user row gives
		Intent intent = new Intent(app, UserProfileDetailActivity.class).putExtra("userId", fay.getString("id"))
				.putExtra("user", "aa");
		UserProfileDetailActivity fays = open(UserProfileDetailActivity.class, intent);
		TestHost.waitFor(() -> fays.userList.size() == 3 && fays.userNameView.getText().toString().equals("Fay Tester"));
		assertEquals("0", fays.followerCount.getText().toString());
		assertEquals(fay.getString("email"), fays.useremailView.getText().toString());
		// Mia does not follow Fay, so the button is visible and shows the follow drawable.
		assertEquals(View.VISIBLE, fays.followUnfollowBtn.getVisibility());
		assertEquals(R.drawable.follow, background(fays.followUnfollowBtn));
		// Each step idles a second, then scrolls to the bottom; rows = 6 and then 7, the last page
		// holding only fay0.
		for (int rows : new int[] { 6, 7 }) {
			idle(1000);
			fays.profileScroll.scrollTo(0, 100000);
			TestHost.waitFor(() -> fays.userList.size() == rows);
		}
		assertEquals(7, fays.userListView.getAdapter().getCount());
		assertEquals("fay0", fays.userList.get(6).getFlyerDesc());
		idle(1000);
		fays.profileScroll.scrollTo(0, 100000);
		assertEquals("No more posts", ShadowToast.getTextOfLatestToast());
		// Once the spinner times out, loaded posts keep the no-posts text hidden, as on the own
		// profile.
		idle(8000);
		assertEquals(View.GONE, fays.nopostsView.getVisibility());

		// Here the drawable change is awaited rather than asserted at once.
		fays.findViewById(R.id.follow_unfollow_btn).performClick();
		TestHost.waitFor(() -> background(fays.followUnfollowBtn) == R.drawable.unfollow);
		// Back closes Fay's profile; Mia's tab is resumed by hand so its following count is read
		// again.
		fays.findViewById(R.id.backProfileLay).performClick();
		resumeTab(mine);
		TestHost.waitFor(() -> mine.followingCount.getText().toString().equals("1"));

		// A new screen for the same intent reads the follow from the server: one follower and the
		// unfollow drawable.
		UserProfileDetailActivity again = open(UserProfileDetailActivity.class, intent);
		TestHost.waitFor(() -> again.followerCount.getText().toString().equals("1"));
		assertEquals(R.drawable.unfollow, background(again.followUnfollowBtn));
		again.findViewById(R.id.follow_unfollow_btn).performClick();
		TestHost.waitFor(() -> background(again.followUnfollowBtn) == R.drawable.follow);
		again.findViewById(R.id.backProfileLay).performClick();
		resumeTab(mine);
		TestHost.waitFor(() -> mine.followingCount.getText().toString().equals("0"));
		// The server confirms the unfollow: Fay's follower count, as Mia sees it, is back to 0.
		assertEquals("0", profile(fay, me).getString("follower_count"));
	}

	@Test
	public void profileRulesAndFailureReplies() throws Exception {
		JSONObject me = TestHost.newUser("Ida"), abe = TestHost.newUser("Abe"), empty = TestHost.newUser("Eve");
		String flyer = TestHost.addFlyer(me.getString("id"), "Oslo", 59.9, 10.7, "liked");
		follow(abe, me);
		TestHost.signIn(app, me);
		ProfileActivity mine = (ProfileActivity) tab("profile");
		TestHost.waitFor(() -> mine.followerCount.getText().toString().equals("1"));

		// a follower who leaves before the list loads: the server's failure reply
		TestHost.post("add_followers", "uid", abe.getString("id"), "fid", me.getString("id"), "status", "0");
		mine.findViewById(R.id.followerLay).performClick();
		open(FollowerFollowingActivity.class, shadowOf(mine).getNextStartedActivity());
		TestHost.waitFor(() -> ShadowToast.showedToast("Failed to receive "));

		// a user without flyers: "No telnoro available"
		UserProfileDetailActivity eves = open(UserProfileDetailActivity.class,
				new Intent(app, UserProfileDetailActivity.class).putExtra("userId", empty.getString("id")).putExtra("user", "user"));
		// Eve has no flyers, so the no-posts view shows while her name still loads.
		TestHost.waitFor(() -> eves.nopostsView.getVisibility() == View.VISIBLE);
		assertEquals("Eve Tester", eves.userNameView.getText().toString());

		// the avatar of a flyer detail opened as ChatActivity's activity row opens it: the owner's profile
		SearchPictureDetail detail = open(SearchPictureDetail.class, new Intent(app, SearchPictureDetail.class)
				.putExtra("user", "push_notification").putExtra("flyerId", flyer).putExtra("userId", abe.getString("id")));
		// With user = "push_notification" the detail shows the flyer's owner, Ida, even though
		// userId names Abe.
		TestHost.waitFor(() -> detail.userNameText.getText().toString().equals("Ida Tester"));
		assertTrue(detail.userProfileImage.isEnabled());
		detail.userProfileImage.performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		// The avatar opens the flyer owner's profile by id, not the userId extra.
		assertEquals(me.getString("id"), next.getStringExtra("userId"));
		UserProfileDetailActivity own = open(UserProfileDetailActivity.class, next);
		TestHost.waitFor(() -> own.userNameView.getText().toString().equals("Ida Tester"));
		// On one's own profile the follow button is INVISIBLE.
		assertEquals(View.INVISIBLE, own.followUnfollowBtn.getVisibility());

		// the search tab's avatar opens a profile with no extras
		UserProfileDetailActivity bare = open(UserProfileDetailActivity.class, new Intent(app, UserProfileDetailActivity.class));
		// With no extras the back layout is still shown.
		assertEquals(View.VISIBLE, bare.backProfileLay.getVisibility());
	}
}
