/*
 * Shadows for TabActivity, TabHost, TabSpec and LocalActivityManager, used by tests that list them
 * in @Config. The three Pass shadows override nothing, so the framework code runs as on a device.
 * HostActivityManager keeps one screen per tab id and tracks the one started last. It drops every
 * lifecycle dispatch, so each tab screen goes through create and resume only once, in
 * Robolectric's setup, and tests drive any later resume or destroy themselves.
 */
package com.telnoro.app;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabAct host its tab screens for real under Robolectric, whose own shadows only record tabs:
 * pass-through shadows for TabActivity, TabHost and TabSpec, and a LocalActivityManager that does the
 * host's part, building each tab's activity once and handing back its window.
 */
public class TabHostShadows {
	@Implements(TabActivity.class)
	public static class PassTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class PassTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PassTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class HostActivityManager {
		/**
		 * Keyed by tab id; an entry, once put, is never replaced or removed, so a tab screen lasts
		 * as long as this manager.
		 */
		private final Map<String, Activity> activities = new HashMap<String, Activity>();
		/**
		 * The tab screen started last; null before the first startActivity, and getCurrentActivity
		 * returns it as is.
		 */
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// Only the first start for an id builds a screen; later starts with that id ignore
			// their intent and reuse it, so e.g. its extras stay those of the first start.
			if (!activities.containsKey(id)) {
				// The intent must name a component whose class is an Activity; otherwise
				// getComponent gives null or asSubclass throws.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				// setup() creates, starts and resumes the screen right here, while TabAct's
				// onCreate is still running.
				activities.put(id, Robolectric.buildActivity(type, intent).setup().get());
			}
			current = activities.get(id);
			// The window is handed back to TabHost as the tab's content.
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}

		/**
		 * This dispatch and the following three do nothing, so the host's create, resume, pause,
		 * stop and destroy never reach tab screens.
		 */
		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected void dispatchResume() {
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
		}

		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			// Nothing is saved, so tab screens have no state to restore.
			return null;
		}
	}
}
