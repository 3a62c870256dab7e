package com.telnoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.AccessToken;
import com.telnoro.app.globalFiles.FCM_classes.MyFirebaseInstanceIDService;
import com.telnoro.app.globalFiles.Globally;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each from its start through the app's own screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.PassTabActivity.class, TabHostShadows.PassTabHost.class,
		TabHostShadows.PassTabSpec.class, TabHostShadows.HostActivityManager.class })
public class AccountJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestHost.reset();
	}

	// ------------------------------------------------------------------ helpers

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(app, type));
	}

	/** The screen that {@code from} started, built from the intent it recorded. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String error(Activity screen, int id) {
		CharSequence error = ((TextView) screen.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/** Runs the action, then the main looper until a toast shows (a reply may come first); its text. */
	private static String toast(Runnable action) {
		int before = ShadowToast.shownToastCount();
		action.run();
		TestHost.waitFor(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The tab screen TabAct shows, built from the intent {@code from} recorded. */
	private static Activity tabOf(Activity from, String tab) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(TabAct.class.getName(), intent.getComponent().getClassName());
		assertEquals(tab, intent.getStringExtra("tab"));
		return open(TabAct.class, intent).getLocalActivityManager().getCurrentActivity();
	}

	private static void awaitText(Activity screen, int id, String text) {
		TestHost.waitFor(() -> ((TextView) screen.findViewById(id)).getText().toString().equals(text));
	}

	/** SettingActivity, as the profile tab's settings button opens it for the stored user. */
	private SettingActivity settings() {
		TabAct tabs = open(TabAct.class, new Intent(app, TabAct.class).putExtra("tab", "profile"));
		Activity profile = tabs.getLocalActivityManager().getCurrentActivity();
		click(profile, R.id.settingLay);
		return next(profile, SettingActivity.class);
	}

	private static void fillSignUp(Activity screen, String... values) {
		int[] ids = { R.id.firstNameField, R.id.lastNameField, R.id.emailAddField, R.id.userNameField,
				R.id.passwordField, R.id.confirmPasswordField };
		for (int i = 0; i < ids.length; i++) {
			type(screen, ids[i], values[i]);
		}
	}

	private static void logIn(Activity login, String user, String password) {
		type(login, R.id.userNameLogin, user);
		type(login, R.id.passwordLogin, password);
	}

	private void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void askLoginAsksPermissionsAndOpensSignUpLogInOrTheSearchTabAsAGuest() {
		AskLoginActivity ask = open(AskLoginActivity.class);
		ShadowActivity.PermissionsRequest asked = shadowOf(ask).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
		click(ask, R.id.createAccount);
		assertTrue(ask.isFinishing());
		next(ask, SignupActivity.class);
		ask = open(AskLoginActivity.class);
		click(ask, R.id.login);
		next(ask, LoginActivity.class);
		ask = open(AskLoginActivity.class);
		click(ask, R.id.skipLogin);
		assertTrue(tabOf(ask, "search") instanceof SearchActivity);
		assertEquals("", Globally.getUserID("user_id", app));
		// With the location permission granted, none is asked for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		assertNull(shadowOf(open(AskLoginActivity.class)).getLastRequestedPermission());
	}

	@Test
	public void signUpStoresTheUserAndOpensTheProfileTabOnce() throws Exception {
		SignupActivity signUp = open(SignupActivity.class);
		String name = TestHost.unique("sue");
		// an address with digits, a hyphen, capitals and a subdomain in its domain
		fillSignUp(signUp, "Sue", "Smith", name + "@Mail-2.example.co.uk", name, "pass1", "pass2");
		click(signUp, R.id.createAccBtn);
		assertEquals("Password does not match", error(signUp, R.id.confirmPasswordField));
		type(signUp, R.id.confirmPasswordField, "pass1");
		assertEquals("Registered Successfully", toast(() -> click(signUp, R.id.createAccBtn)));
		JSONObject user = TestHost.post("login", "user", name, "pass", "pass1").getJSONObject("data");
		assertEquals(user.getString("id"), Globally.getUserID("user_id", app));
		assertEquals(name, Globally.getUserName("username", app));
		assertEquals("true", Globally.getRegStatus("regStatus", app));
		awaitText(tabOf(signUp, "profile"), R.id.userNameView, "Sue Smith");

		SignupActivity again = open(SignupActivity.class);
		fillSignUp(again, "Sue", "Smith", name + "@Mail-2.example.co.uk", name, "pass1", "pass1");
		assertEquals("User already registered !", toast(() -> click(again, R.id.createAccBtn)));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void signUpRefusesEachMissingOrWrongField() {
		SignupActivity signUp = open(SignupActivity.class);
		assertEquals("Please fill your fields first", toast(() -> click(signUp, R.id.createAccBtn)));
		String name = TestHost.unique("tom");
		String[] good = { "Tom", "Tester", name + "@mail.com", name, "pass1", "pass1" };
		int[] ids = { R.id.firstNameField, R.id.lastNameField, R.id.emailAddField, R.id.userNameField,
				R.id.passwordField, R.id.confirmPasswordField };
		String[] errors = { "Enter first name", "Enter last name", "Enter email address", "Enter user name",
				"Enter password", "Enter confirm password" };
		for (int i = 0; i < ids.length; i++) {
			String[] values = good.clone();
			values[i] = "";
			fillSignUp(signUp, values);
			click(signUp, R.id.createAccBtn);
			assertEquals(errors[i], error(signUp, ids[i]));
		}
		for (String email : new String[] { "tom.mail.com", name + "@mail.c0m", name + "@mail" }) {
			((TextView) signUp.findViewById(R.id.emailAddField)).setError(null);
			fillSignUp(signUp, "Tom", "Tester", email, name, "pass1", "pass1");
			click(signUp, R.id.createAccBtn);
			assertEquals("Invalid email address", error(signUp, R.id.emailAddField));
		}
		// The server refuses a user name of blanks, which the screen lets through.
		fillSignUp(signUp, "Tom", "Tester", name + "@mail.com", "   ", "pass1", "pass1");
		assertEquals("Registration Failed", toast(() -> click(signUp, R.id.createAccBtn)));
		assertNull(shadowOf(signUp).getNextStartedActivity());
		assertEquals("", Globally.getUserID("user_id", app));
	}

	@Test
	public void logInStoresTheUserAndOpensTheProfileTab() throws Exception {
		JSONObject user = TestHost.newUser("Lena");
		LoginActivity login = open(LoginActivity.class);
		assertEquals("Check your fields first", toast(() -> click(login, R.id.loginBtn)));
		logIn(login, user.getString("username"), "");
		click(login, R.id.loginBtn);
		assertEquals("Enter password", error(login, R.id.passwordLogin));
		logIn(login, "", "secret1");
		click(login, R.id.loginBtn);
		assertEquals("Enter username", error(login, R.id.userNameLogin));
		logIn(login, user.getString("username"), "wrong1");
		assertEquals("Login Failed", toast(() -> click(login, R.id.loginBtn)));
		assertNull(shadowOf(login).getNextStartedActivity());
		logIn(login, user.getString("username"), "secret1");
		assertEquals("Login successfully !", toast(() -> click(login, R.id.loginBtn)));
		assertEquals(user.getString("id"), Globally.getUserID("user_id", app));
		assertEquals(user.getString("email"), Globally.getEmail("email", app));
		awaitText(tabOf(login, "profile"), R.id.userNameView, "Lena Tester");
	}

	@Test
	public void forgotPasswordMailsANewPasswordThatLogsIn() throws Exception {
		JSONObject user = TestHost.newUser("Fred");
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.forgotPass);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView email = dialog.findViewById(R.id.emailField);
		assertEquals("Enter email first", toast(() -> dialog.findViewById(R.id.okBtn).performClick()));
		email.setText("fred@mail");
		assertEquals("Invalid email address.", toast(() -> dialog.findViewById(R.id.okBtn).performClick()));
		email.setText(user.getString("email"));
		assertEquals("New Password has been sent to your mail",
				toast(() -> dialog.findViewById(R.id.okBtn).performClick()));
		assertFalse(dialog.isShowing());
		String password = mailedPassword(user.getString("email"));
		logIn(login, user.getString("username"), "secret1");
		assertEquals("Login Failed", toast(() -> click(login, R.id.loginBtn)));
		logIn(login, user.getString("username"), password);
		assertEquals("Login successfully !", toast(() -> click(login, R.id.loginBtn)));
		assertEquals(user.getString("id"), Globally.getUserID("user_id", app));
	}

	/** The new password in the last mail the backend wrote to the address. */
	private static String mailedPassword(String email) throws Exception {
		String password = null;
		for (String mail : Files.readAllLines(Path.of(System.getProperty("telnoro.mail_log", "target/backend-mail.log")))) {
			if (mail.startsWith("to=" + email + " ")) {
				password = mail.replaceAll(".* password=", "");
			}
		}
		return password;
	}

	/** The host starts the push token service, as on a token refresh. */
	private static void hostGivesPushToken() {
		Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
				.create().startCommand(0, 1);
	}

	@Test
	public void facebookLogInOpensTheProfileTabWithTheFacebookName() throws Exception {
		String fbId = TestHost.unique("4711");
		AccessToken.setCurrentAccessToken(new AccessToken(new JSONObject().put("id", fbId).put("name", "Fay Book")
				.put("first_name", "Fay").put("last_name", "Book").put("email", "fay" + fbId + "@mail.com")));
		try {
			// Without the push token the tap sends nothing.
			LoginActivity login = open(LoginActivity.class);
			List<?> request = Globally.param;
			click(login, R.id.facebookLayout);
			shadowOf(Looper.getMainLooper()).idle();
			assertSame(request, Globally.param);
			// The host gives the push token; without the storage grant the tap only asks for it.
			hostGivesPushToken();
			AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
			shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
					AppOpsManager.MODE_ERRORED);
			click(login, R.id.facebookLayout);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(5, shadowOf(login).getLastRequestedPermission().requestCode);
			assertSame(request, Globally.param);
			// the user grants what was asked
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(login).getLastRequestedPermission().requestedPermissions);
			assertEquals("Login successfully !", toast(() -> click(login, R.id.facebookLayout)));
			assertEquals(fbId, sent("fb_id"));
			assertEquals("Fay", Globally.getUserProfile("firstName", app));
			assertEquals("https://graph.facebook.com/" + fbId + "/picture?type=large", Globally.getUserProfile("image", app));
			awaitText(tabOf(login, "profile"), R.id.userNameView, "Fay Book");
		} finally {
			AccessToken.setCurrentAccessToken(null);
		}
	}

	@Test
	public void tabsRefuseAGuestAndOpenForASignedInUser() throws Exception {
		TabAct tabs = open(TabAct.class, new Intent(app, TabAct.class).putExtra("tab", "search"));
		for (int tab = 1; tab < 4; tab++) {
			final int t = tab;
			assertEquals("You need login to access this feature",
					toast(() -> TabAct.tabHost.getTabWidget().getChildAt(t).performClick()));
			assertEquals(0, TabAct.tabHost.getCurrentTab());
		}
		TestHost.signIn(app, TestHost.newUser("Gus"));
		Class<?>[] screens = { SearchActivity.class, CameraActivity.class, ChatActivity.class, ProfileActivity.class };
		for (int tab = 1; tab < 4; tab++) {
			TabAct.tabHost.getTabWidget().getChildAt(tab).performClick();
			assertEquals(screens[tab], tabs.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}

	@Test
	public void editProfileSavesNamesFieldsAndAPictureFromTheGalleryOrTheCamera() throws Exception {
		JSONObject user = TestHost.newUser("Eve");
		TestHost.signIn(app, user);
		TabAct tabs = open(TabAct.class, new Intent(app, TabAct.class).putExtra("tab", "profile"));
		Activity profile = tabs.getLocalActivityManager().getCurrentActivity();
		awaitText(profile, R.id.userNameView, "Eve Tester");
		click(profile, R.id.settingLay);
		SettingActivity setting = next(profile, SettingActivity.class);
		click(setting, R.id.editProfileLay);
		EditProfileActivity edit = next(setting, EditProfileActivity.class);
		assertEquals("Eve", ((TextView) edit.findViewById(R.id.firstNameEdit)).getText().toString());
		type(edit, R.id.firstNameEdit, "");
		click(edit, R.id.saveLay);
		assertEquals("Enter first name", error(edit, R.id.firstNameEdit));
		type(edit, R.id.firstNameEdit, "Evita");
		type(edit, R.id.lastNameEdit, "");
		click(edit, R.id.saveLay);
		assertEquals("Enter last name", error(edit, R.id.lastNameEdit));
		type(edit, R.id.lastNameEdit, "Peron");
		type(edit, R.id.aboutEdit, "Sings");
		type(edit, R.id.locationEdit, "Buenos Aires");
		type(edit, R.id.websiteEdit, "www.evita.ar");
		// The gallery (the host's) gives back a picture by a content Uri of its own.
		File picture = TestHost.picture();
		Robolectric.setupContentProvider(TestHost.MediaStoreHost.class, "media");
		TestHost.MediaStoreHost.galleryPath = picture.getPath();
		click(edit, R.id.editView);
		ShadowDialog.getLatestDialog().findViewById(R.id.galleryLay).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// a second pick from a provider that gives no cursor keeps the first picture
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gone/8")));
		assertEquals("Your selected image path not found from here", ShadowToast.getTextOfLatestToast());
		assertEquals("Profile updated successfully", toast(() -> click(edit, R.id.saveLay)));
		assertTrue(edit.isFinishing());
		JSONObject saved = TestHost.post("user_profile", "id", user.getString("id"), "fid", "")
				.getJSONArray("user_detail").getJSONObject(0);
		assertTrue(saved.getString("image").endsWith(".png"));
		// Back on the profile tab, it shows what was saved.
		((ProfileActivity) profile).onResume();
		awaitText(profile, R.id.userNameView, "Evita Peron");
		assertEquals("Sings", ((TextView) profile.findViewById(R.id.userAboutView)).getText().toString());
		assertEquals("Buenos Aires", ((TextView) profile.findViewById(R.id.userlocationView)).getText().toString());
		assertEquals("www.evita.ar", ((TextView) profile.findViewById(R.id.userWebsiteView)).getText().toString());

		// The camera (the host's) writes its photo where the app asked.
		click(setting, R.id.editProfileLay);
		EditProfileActivity again = next(setting, EditProfileActivity.class);
		assertEquals("Sings", ((TextView) again.findViewById(R.id.aboutEdit)).getText().toString());
		click(again, R.id.userImageEdit);
		ShadowDialog.getLatestDialog().findViewById(R.id.cameraLay).performClick();
		Intent capture = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Files.copy(picture.toPath(), Path.of(TestHost.MediaStoreHost.scanned), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(again).receiveResult(capture, Activity.RESULT_OK, new Intent());
		assertEquals("Profile updated successfully", toast(() -> click(again, R.id.saveLay)));
		saved = TestHost.post("user_profile", "id", user.getString("id"), "fid", "")
				.getJSONArray("user_detail").getJSONObject(0);
		assertTrue(saved.getString("image").endsWith(".jpg"));
		assertEquals(saved.getString("image"), Globally.getUserProfile("image", app));

		// An account the server no longer has: each save without a new picture is refused again.
		Globally.setuserID("user_id", "0", app);
		click(setting, R.id.editProfileLay);
		EditProfileActivity refused = next(setting, EditProfileActivity.class);
		for (int i = 0; i < 2; i++) {
			assertEquals("Failed to update", toast(() -> click(refused, R.id.saveLay)));
		}
	}

	@Test
	public void changePasswordChecksItsFieldsAndTheOldPassword() throws Exception {
		JSONObject user = TestHost.newUser("Carl");
		TestHost.signIn(app, user);
		SettingActivity setting = settings();
		click(setting, R.id.acntSettingLay);
		AccountSettingActivity account = next(setting, AccountSettingActivity.class);
		click(account, R.id.passwordLay);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView old = dialog.findViewById(R.id.oldPassEdit), fresh = dialog.findViewById(R.id.newPassEdit),
				confirm = dialog.findViewById(R.id.confirmPassEdit);
		Runnable ok = () -> dialog.findViewById(R.id.okBtn).performClick();
		old.setText("secret1");
		fresh.setText("newpass");
		assertEquals("Please fill your all fields", toast(ok));
		confirm.setText("newpas");
		assertEquals("Your new password and confirm password does not match", toast(ok));
		assertEquals("", fresh.getText().toString());
		assertEquals("", confirm.getText().toString());
		old.setText("secret2");
		fresh.setText("newpass");
		confirm.setText("newpass");
		assertEquals("Old Password You have Entered is Wrong !", toast(ok));
		assertTrue(dialog.isShowing());
		old.setText("secret1");
		assertEquals("Password updated successfully", toast(ok));
		assertFalse(dialog.isShowing());
		assertEquals("false", TestHost.post("login", "user", user.getString("username"), "pass", "secret1").getString("status"));
		assertEquals("true", TestHost.post("login", "user", user.getString("username"), "pass", "newpass").getString("status"));
	}

	@Test
	public void notificationToggleSendsThePushTokenAndFollowsTheServer() throws Exception {
		TestHost.signIn(app, TestHost.newUser("Nina"));
		hostGivesPushToken();
		String token = app.getSharedPreferences("com.wall_deviceid", 0).getString("Device_Id", "");
		SettingActivity setting = settings();
		click(setting, R.id.acntSettingLay);
		AccountSettingActivity account = next(setting, AccountSettingActivity.class);
		ToggleButton toggle = account.findViewById(R.id.notificationBtn);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertFalse(toggle.isClickable());
		TestHost.waitFor(toggle::isClickable);
		assertFalse(toggle.isChecked());
		assertEquals("", sent("device_id"));
		assertEquals("0", Globally.getNotificationStatus("noti_status", app));
		click(setting, R.id.acntSettingLay);
		ToggleButton reopened = next(setting, AccountSettingActivity.class).findViewById(R.id.notificationBtn);
		assertFalse(reopened.isChecked());
		reopened.performClick();
		TestHost.waitFor(reopened::isClickable);
		assertTrue(reopened.isChecked());
		assertEquals("1", sent("status"));
		assertTrue(token.length() > 2);
		assertEquals(token, sent("device_id"));
		assertEquals("1", Globally.getNotificationStatus("noti_status", app));
	}

	/** A field of the last request the app sent. */
	private static String sent(String name) {
		for (org.apache.http.NameValuePair pair : Globally.param) {
			if (pair.getName().equals(name)) {
				return pair.getValue();
			}
		}
		return null;
	}

	@Test
	public void privacyTermsAndAboutOpenTheirPagesFromAssets() throws Exception {
		TestHost.signIn(app, TestHost.newUser("Pia"));
		SettingActivity setting = settings();
		int[] rows = { R.id.privacyLay, R.id.termsServiceLay, R.id.aboutLay };
		String[] titles = { "Privacy Policy", "Terms & Conditions", "About Us" };
		String[] pages = { "privacy_policy", "terms_conditions", "about_us" };
		for (int i = 0; i < rows.length; i++) {
			click(setting, rows[i]);
			TermsConditionsActivity page = next(setting, TermsConditionsActivity.class);
			assertEquals(titles[i], ((TextView) page.findViewById(R.id.loginView)).getText().toString());
			assertEquals("file:///android_asset/information/" + pages[i] + ".html",
					shadowOf((android.webkit.WebView) page.findViewById(R.id.termsWebView)).getLastLoadedUrl());
			assertTrue(app.getAssets().open("information/" + pages[i] + ".html").read() >= 0);
			click(page, R.id.backLayAccount);
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void logOutClearsTheUserAndSplashThenAsksToLogIn() throws Exception {
		TestHost.signIn(app, TestHost.newUser("Olga"));
		SettingActivity setting = settings();
		click(setting, R.id.logoutBtn);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(setting.isFinishing());
		assertEquals("true", Globally.getRegStatus("regStatus", app));
		click(setting, R.id.logoutBtn);
		alert = ShadowAlertDialog.getLatestAlertDialog();
		AlertDialog yes = alert;
		assertEquals("Logout successfully !", toast(() -> yes.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
		assertEquals("", Globally.getRegStatus("regStatus", app));
		assertEquals("", Globally.getUserID("user_id", app));
		assertEquals("", Globally.getUserProfile("firstName", app));
		Intent ask = shadowOf(setting).getNextStartedActivity();
		assertEquals(AskLoginActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, ask.getFlags());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
		assertEquals(AskLoginActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineScreensShowTheInternetMessageAndSendNothing() throws Exception {
		TestHost.signIn(app, TestHost.newUser("Otto"));
		offline();
		String[] before = { Globally.getUserID("user_id", app), Globally.getNotificationStatus("noti_status", app) };
		SignupActivity signUp = open(SignupActivity.class);
		fillSignUp(signUp, "Otto", "Tester", "otto@mail.com", TestHost.unique("otto"), "pass1", "pass1");
		assertEquals(Globally.INTERNET_MSG, toast(() -> click(signUp, R.id.createAccBtn)));
		LoginActivity login = open(LoginActivity.class);
		logIn(login, "otto", "pass1");
		assertEquals(Globally.INTERNET_MSG, toast(() -> click(login, R.id.loginBtn)));
		click(login, R.id.forgotPass);
		Dialog forgot = ShadowDialog.getLatestDialog();
		((TextView) forgot.findViewById(R.id.emailField)).setText("otto@mail.com");
		assertEquals(Globally.INTERNET_MSG, toast(() -> forgot.findViewById(R.id.okBtn).performClick()));
		assertTrue(forgot.isShowing());
		EditProfileActivity edit = open(EditProfileActivity.class);
		assertEquals(Globally.INTERNET_MSG, toast(() -> click(edit, R.id.saveLay)));
		ToggleButton toggle = open(AccountSettingActivity.class).findViewById(R.id.notificationBtn);
		assertEquals(Globally.INTERNET_MSG, toast(toggle::performClick));
		assertTrue(toggle.isClickable());
		SettingActivity setting = open(SettingActivity.class);
		click(setting, R.id.logoutBtn);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Globally.INTERNET_MSG, toast(() -> alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
		assertEquals(Arrays.asList(before), Arrays.asList(Globally.getUserID("user_id", app),
				Globally.getNotificationStatus("noti_status", app)));
		assertFalse(edit.isFinishing() || setting.isFinishing());
		assertNull(shadowOf(signUp).getNextStartedActivity());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
