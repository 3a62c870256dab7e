/*
 * Hosts four tabs, each backed by its own activity, and picks the first one to show from the
 * launch intent's "tab" extra or, failing that, from the shared Globally.tabNumber. Clicks on the
 * camera, chat and profile tabs are intercepted, so they switch only when the stored user id is
 * non-empty; otherwise a short login message is shown. The tab host is stored in a public static
 * field, and every tab is painted the same dark colour.
 */
package com.telnoro.app;

import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import com.telnoro.app.globalFiles.Globally;

public class TabAct extends TabActivity {

	Intent i;
	/**
	 * Public and static, and each onCreate overwrites it, so it refers to the tab host of the most
	 * recently created instance.
	 */
	public static TabHost tabHost;
	static TabWidget tabWidget;
	/**
	 * One flag per guarded tab limits its login message to the first refused click; the chat and
	 * profile flags work the same way as the camera one.
	 */
	boolean cameraLoginHintShown = false;
	boolean chatLoginHintShown = false;
	boolean profileLoginHintShown = false;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tab_activity);

		tabHost = getTabHost();
		tabWidget=(TabWidget)findViewById(android.R.id.tabs);

		// Removes the strip under the tabs, so the only separation between tabs comes from the
		// divider drawable set below.
		tabHost.getTabWidget().setStripEnabled(false);

		// Tab for Search
		TabSpec searchSpec = tabHost.newTabSpec("tab1");
		// setting Title and Icon for the Tab

		searchSpec.setIndicator("", getResources().getDrawable(R.drawable.search_tab));
		// The field i is reused for every tab, and each setContent call takes the intent assigned
		// just before it.
		i = new Intent(this, SearchActivity.class);
		searchSpec.setContent(i);

		// Tab for Camera
		TabSpec cameraSpec = tabHost.newTabSpec("tab2");
		cameraSpec.setIndicator("", getResources().getDrawable(R.drawable.camera_tab));
		i = new Intent(this, CameraActivity.class);
		cameraSpec.setContent(i);

		// Tab for Chat
		TabSpec chatSpec = tabHost.newTabSpec("tab3");
		chatSpec.setIndicator("", getResources().getDrawable(R.drawable.chat_tab));
		i = new Intent(this, ChatActivity.class);
		chatSpec.setContent(i);

		// Tab for Profile
		TabSpec profileSpec = tabHost.newTabSpec("tab4");
		profileSpec.setIndicator("", getResources().getDrawable(R.drawable.profile_tab));
		i = new Intent(this, ProfileActivity.class);
		profileSpec.setContent(i);

		// Middle dividers only, so no line is drawn before the first tab or after the last.
		tabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_MIDDLE);
		tabHost.getTabWidget().setDividerPadding(0);
		tabHost.getTabWidget().setDividerDrawable(R.drawable.separation);

		// The order of adding fixes the indices that setCurrentTab uses: search 0, camera 1, chat
		// 2, profile 3.
		tabHost.addTab(searchSpec); // Adding searchSpec tab
		tabHost.addTab(cameraSpec); // Adding cameraSpec tab
		tabHost.addTab(chatSpec); // Adding chatSpec tab
		tabHost.addTab(profileSpec); // Adding profileSpec tab

		Intent in=getIntent();

		// With a "tab" extra, the value is also saved into Globally.tabNumber: "search" opens tab
		// 0, "chat" opens tab 2, and any other string, such as "profile", opens tab 3. Without the
		// extra, only a previously saved "chat" changes the default first tab.
		if(in.hasExtra("tab")){
			Globally.tabNumber=in.getStringExtra("tab");
			if(Globally.tabNumber.equals("search")){
				tabHost.setCurrentTab(0);
			}else if(Globally.tabNumber.equals("chat")){
				tabHost.setCurrentTab(2);
			}else{
				tabHost.setCurrentTab(3);
			}
		}else if(Globally.tabNumber.equals("chat")){
			tabHost.setCurrentTab(2);
		}

		// Runs once per tab child (four times), reapplying the same colours, padding and listeners
		// on each pass, so the end state matches a single pass.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#232422"));
			tabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.parseColor("#232422"));
			tabHost.getTabWidget().getChildAt(2).setBackgroundColor(Color.parseColor("#232422"));
			tabHost.getTabWidget().getChildAt(3).setBackgroundColor(Color.parseColor("#232422"));
			tabHost.getTabWidget().setPadding(0, 9, 0, 9);

			// This listener replaces the default tab click. Tab 1 opens only when the stored user
			// id is non-empty. Otherwise the login message shows once per activity instance,
			// because cameraLoginHintShown is never reset. Tab 0 has no listener and stays open to everyone.
			tabHost.getTabWidget().getChildAt(1).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Both conditions test the same stored id for emptiness, so a
									// non-empty value switches to tab 1 and anything else falls
									// through to the hint branch.
									if(!Globally.getUserID("user_id", getApplicationContext()).equals("") && Globally.getUserID("user_id", getApplicationContext()).length()!=0){
										tabHost.setCurrentTab(1);
									}else{
										if (!cameraLoginHintShown) {
											Globally.showMessageShort(TabAct.this,
											"You need login to access this feature");
											cameraLoginHintShown = true;
										}
									}
								}
							});
			tabHost.getTabWidget().getChildAt(2).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(!Globally.getUserID("user_id", getApplicationContext()).equals("") && Globally.getUserID("user_id", getApplicationContext()).length()!=0){
						tabHost.setCurrentTab(2);
					}else{
						if (!chatLoginHintShown) {
							Globally.showMessageShort(TabAct.this,
							"You need login to access this feature");
							chatLoginHintShown = true;
						}
					}
				}
			});
			tabHost.getTabWidget().getChildAt(3).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(!Globally.getUserID("user_id", getApplicationContext()).equals("") && Globally.getUserID("user_id", getApplicationContext()).length()!=0){
						tabHost.setCurrentTab(3);
					}else{
						if (!profileLoginHintShown) {
							Globally.showMessageShort(TabAct.this,
							"You need login to access this feature");
							profileLoginHintShown = true;
						}
					}
				}
			});

		}
		// Both branches set the same colour, so selected and unselected tabs look identical after
		// every change.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				int index = tabHost.getCurrentTab();
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					if (index == i) {
						tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#232422"));
					} else {
						tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#232422"));
					}
				}

			}
		});

	}

}
