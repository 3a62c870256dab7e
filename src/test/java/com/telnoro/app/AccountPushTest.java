/*
 * Robolectric tests that drive the app from the host's side. The service the manifest registers is
 * started for an instance-ID event and for a messaging event. The first test checks where the
 * token is stored, that a signed-in user gets a notification that opens SplashActivity when
 * tapped, and that no notification appears after logging out through SettingActivity's confirm
 * dialog. The second test checks the application class, its credential setup and the profile tab's
 * two-press exit. Every test starts from TestHost.reset(), and tab screens run under the
 * TabHostShadows shadows named in @Config.
 */
package com.telnoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.google.firebase.iid.FirebaseInstanceId;
import com.telnoro.app.globalFiles.Globally;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The host's side of the account: push token and messages, the application, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.PassTabActivity.class, TabHostShadows.PassTabHost.class,
		TabHostShadows.PassTabSpec.class, TabHostShadows.HostActivityManager.class })
public class AccountPushTest {
	// The Robolectric application; its package name and package manager are used to find the
	// services the manifest declares.
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before each test, so every test begins from the state that TestHost.reset() sets
		// up.
		TestHost.reset();
	}

	/** Starts the service the manifest registers for the action, as the host delivers it. */
	private void deliver(String action, Bundle extras) throws Exception {
		Intent intent = new Intent(action).setPackage(app.getPackageName()).putExtras(extras);
		// The service is found through the manifest's intent filters rather than named directly,
		// so the test covers the registration too. If nothing matches, service is null and the
		// next line throws.
		ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
		Class<? extends Service> type = Class.forName(service.serviceInfo.name).asSubclass(Service.class);
		// create() and then startCommand(flags 0, startId 1) run onCreate and onStartCommand
		// synchronously, so the results can be checked straight after.
		Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	// Extras as a message delivery carries them; only the body differs between the calls.
	private static Bundle message(String body) {
		Bundle extras = new Bundle();
		extras.putString("from", "telnoro");
		extras.putString("title", "Telnoro");
		extras.putString("id", "9");
		extras.putString("body", body);
		return extras;
	}

	private List<Notification> notifications() {
		// The shadow NotificationManager records each posted notification, so the list holds what
		// the service posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushTokenIsKeptAndAMessageNotifiesOnlyASignedInUser() throws Exception {
		// A token event carries no extras, so an empty bundle is enough.
		deliver("com.google.firebase.INSTANCE_ID_EVENT", new Bundle());
		String token = FirebaseInstanceId.getInstance().getToken();
		// The token FirebaseInstanceId returns must be kept both in this preference file under
		// Device_Id and in Globally.registrationId.
		assertEquals(token, app.getSharedPreferences("com.wall_deviceid", 0).getString("Device_Id", ""));
		assertEquals(token, Globally.registrationId);

		TestHost.signIn(app, TestHost.newUser("Pat"));
		deliver("com.google.firebase.MESSAGING_EVENT", message("Bob started following you"));
		assertEquals(1, notifications().size());
		Notification shown = notifications().get(0);
		assertEquals("Bob started following you", shown.extras.getString(Notification.EXTRA_TEXT));
		// Sending the content PendingIntent records the activity it starts on the shadow
		// application, where the next line reads it.
		shown.contentIntent.send();
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

		// After logging out in the settings, a message shows nothing.
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.logoutBtn).performClick();
		// The logout button only opens a confirm dialog; logging out happens on its positive
		// button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the settings screen finishes, so the next delivery happens only after logout
		// is done.
		TestHost.waitFor(setting::isFinishing);
		deliver("com.google.firebase.MESSAGING_EVENT", message("Ann liked your telnoro"));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void theApplicationSetsUpAndTheProfileTabExitsOnASecondBack() throws Exception {
		// Robolectric creates the application class that the manifest names.
		assertTrue(app instanceof MainApplication);
		// The credentials the Adobe SDK returns are the application object itself, which shows
		// MainApplication set them at startup.
		assertEquals(app, AdobeCSDKFoundation.getCredentials());
		TestHost.signIn(app, TestHost.newUser("Rex"));
		TabAct tabs = Robolectric.buildActivity(TabAct.class, new Intent(app, TabAct.class).putExtra("tab", "profile"))
				.setup().get();
		ProfileActivity profile = (ProfileActivity) tabs.getLocalActivityManager().getCurrentActivity();
		// The profile name loads asynchronously. waitFor polls until it shows the first name plus
		// " Tester", the form newUser gives.
		TestHost.waitFor(() -> ((TextView) profile.findViewById(R.id.userNameView)).getText().toString().equals("Rex Tester"));
		// The time of the last back press is kept for the app's life; this is a fresh start.
		ReflectionHelpers.setStaticField(ProfileActivity.class, "back_pressed", 0L);
		// The first press shows the toast and leaves the activity running.
		profile.onBackPressed();
		assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
		assertFalse(profile.isFinishing());
		// A second press right after the first falls inside the exit window, so the activity
		// finishes.
		profile.onBackPressed();
		assertTrue(profile.isFinishing());
		// Exiting also resets the shared tab number and user list in Globally.
		assertEquals("", Globally.tabNumber);
		assertTrue(Globally.userList.isEmpty());
	}
}
