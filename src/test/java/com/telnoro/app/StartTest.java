/*
 * Checks where the splash screen sends the app: to the login prompt without a stored user, to
 * TabAct's profile tab with one.
 */
package com.telnoro.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: Robolectric launches SplashActivity as the launcher would. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		TestHost.reset();
	}

	private Intent startSplash() {
		// Built without an intent, as a launcher start would be; three seconds of main-looper time
		// let a start the splash posts with a delay run before the recorded intent is read.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void splashOpensAskLoginWithoutAStoredUser() {
		assertEquals(AskLoginActivity.class.getName(), startSplash().getComponent().getClassName());
	}

	@Test
	public void splashOpensTheProfileTabForAStoredUser() throws Exception {
		// signIn stores the new user, so the splash finds one stored.
		TestHost.signIn(RuntimeEnvironment.getApplication(), TestHost.newUser("Ann"));
		Intent next = startSplash();
		assertEquals(TabAct.class.getName(), next.getComponent().getClassName());
		assertEquals("profile", next.getStringExtra("tab"));
	}
}
