/*
 * Shows the profile of Globally.USER_ID and two paged walls, the user's own posts and follower
 * posts, inside one outer scroll view. Lifecycle and flag checks in onResume decide which requests
 * to send, and getUserProfile, getUserPosts and getFollowerPosts each start a MainAsyncTask. Every
 * reply comes back to onPostSuccess, which picks its branch from the reply's Message text. Page
 * counters, the countmsg status strings and the isProcess gate link onScrollChanged to the next
 * page request. Rows live in the static Globally.userList and followerList, which outlive one
 * instance, and setLayoutHeight gives each ListView the full height of its rows so that the outer
 * scroll view does the scrolling.
 */
package com.telnoro.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnoro.app.adapter.FollowerWallAdapter;
import com.telnoro.app.adapter.UserWallAdapter;
import com.telnoro.app.adapter.UserWallGetSetData;
import com.telnoro.app.globalFiles.Globally;
import com.telnoro.app.globalFiles.ObservableScrollView;
import com.telnoro.app.globalFiles.ScrollViewListener;
import com.telnoro.app.jsonParser.MainAsynListener;
import com.telnoro.app.jsonParser.MainAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity implements MainAsynListener<String>,ScrollViewListener {

	ObservableScrollView profileScroll;
	ImageView userImageProfile;
	Button wallButton, followerWallButton,followUnfollowBtn;
	TextView telnoroProfileView,userNameView,nopostsView,useremailView,followerCount,
	followingCount,userWebsiteView, userAboutView,userlocationView;
	LinearLayout followerLay,followingLay,wallSelectLay;
	RelativeLayout topLay_chat,scrollLayy,searchProfileLay,settingLay,listViewLay,followerlistViewLay;
	/**
	 * Public and static; onResume resizes it whenever Globally.IS_DELETE is true.
	 */
	public static ListView userListView;
	ListView follwerListView;
	UserWallAdapter userAdapter;
	FollowerWallAdapter followerAdapter;
	UserWallGetSetData userData, followerData;
	/**
	 * Follower rows kept across pages; cleared on REFRESH_FOLLOWER, in onDestroy and when back
	 * exits the screen.
	 */
	public static List<UserWallGetSetData> followerList = new ArrayList<UserWallGetSetData>();
	ViewGroup.LayoutParams mParam;
	/**
	 * Pages received since the last reset. Each count is sent as the next request's limit, so "0"
	 * asks for the first page and "2" follows two received pages.
	 */
	int userPostsCount = 0,followerPostsCount = 0;
	/**
	 * Static time of the last back press in milliseconds, compared against a 2000 ms window.
	 */
	private static long back_pressed;
	/**
	 * Measured row height plus divider, shared by both walls; onResume treats values under 50 as
	 * not yet measured.
	 */
	public static int rowHeight;
	int preLast;
	ProgressBar progressBar1,progressBar2;
    boolean isFirst = true;

    /**
     * Paging gate, closed on each bottom-of-scroll event and reopened by a successful reply or a
     * wall switch, so repeated scroll callbacks at the bottom send one request.
     */
    boolean isProcess = true;
	String userName = "", userEmail = "", userWebsite = "", userAbout = "", userLocation = "",userImage = "",
			firstName="",lastName="",follower_count = "",following_count = "";
	/**
	 * listClick names the wall on show, "user_wall" or "follower_wall". The status strings hold
	 * each wall's last countmsg, where "Continue" allows another page and an empty follower status
	 * means no follower page has arrived.
	 */
	String listClick = "user_wall",userPostStatus = "",followerPostStatus = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_profile);
		
		Log.e("in profile","other user profile");
		initView();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		TabAct.tabHost.getTabWidget().setVisibility(View.VISIBLE);
		Globally.checkConnection = Globally.isInternetOn(getApplicationContext());
		// When IS_DELETE is set, the user list height is recomputed for the current row count and
		// the flag is consumed.
		if(Globally.IS_DELETE){
			Globally.IS_DELETE = false;
			setLayoutHeight(ProfileActivity.userListView, Globally.userList);
		}

		// A pending switch to the chat tab is taken once: tabNumber is cleared and IS_ALLOW turned
		// off, and any other resume turns IS_ALLOW back on.
		if (Globally.tabNumber.equals("chat") && Globally.IS_ALLOW.equals("true")) {
			TabAct.tabHost.setCurrentTab(2);
			Globally.tabNumber = "";
			Globally.IS_ALLOW = "false";
		}else {

			Globally.IS_ALLOW = "true";

			// isFollow is forced true so that onPostSuccess accepts the follower reply; the
			// counter and list restart so the first page replaces the old rows.
			if(Globally.REFRESH_FOLLOWER){
				Globally.isFollow = true;
				followerPostsCount = 0;
				followerList.clear();
				Globally.REFRESH_FOLLOWER = false;
				getFollowerPosts();
			}
			// With isFollow false, the profile and the first user page are reloaded and the 8 s
			// spinner timer is started.
			if (!Globally.isFollow) {
				if (Globally.checkConnection) {
					userPostsCount = 0;
					getUserProfile();
					getUserPosts();
				} else {
					nopostsView.setVisibility(View.VISIBLE);
					progressBar2.setVisibility(View.GONE);
					Globally.showMessage(ProfileActivity.this,
							Globally.INTERNET_MSG);
				}
				hideProgressBar();
			} else {
				if (Globally.checkConnection) {
					// Empty name and email mean no profile reply has arrived yet, as on the first
					// resume after initView.
					if (userName.equals("") && userEmail.equals("")) {
						getUserProfile();
						getUserPosts();
					} else {
						// A zero list height with rows in memory triggers a refetch of the first
						// page; userPostsCount is reset so the reply clears the old rows first.
						if(userListView.getHeight() == 0) {
							if (Globally.userList.size() > 0) {
								userPostsCount = 0;
								getUserPosts();
							}
						}
					}
					hideProgressBar();
				} else {
					nopostsView.setVisibility(View.VISIBLE);
					progressBar2.setVisibility(View.GONE);
					Globally.showMessage(ProfileActivity.this,
							Globally.INTERNET_MSG);
				}
			}
			// A profile refresh request. Offline, the views are filled from stored values read
			// through Globally's getters, and the flag is consumed either way.
			if (Globally.GET_USER_PROFILE) {
				if (Globally.checkConnection) {
					userPostsCount = 0;
					getUserProfile();
					getUserPosts();
				} else {
					userNameView.setText(Globally.getUserName("firstName",
							ProfileActivity.this)
							+ " "
							+ Globally.getUserName("lastName",
									ProfileActivity.this));
					useremailView.setText(Globally.getEmail("email",
							ProfileActivity.this));
					userWebsiteView.setText(Globally.getUserProfile(
							"website", ProfileActivity.this));
					userAboutView.setText(Globally.getUserProfile("about",
							ProfileActivity.this));
					userlocationView.setText(Globally.getUserProfile(
							"location", ProfileActivity.this));

					// IS_LOCAL treats the stored image as a file path and decodes it at
					// inSampleSize 2, halving width and height, so a 1000 x 800 file becomes 500 x
					// 400; otherwise the image loader loads it.
					if (Globally.IS_LOCAL) {
						Globally.options.inSampleSize = 2;
						Log.e("in else bitmap","else>>>>>>>>>>>>>");
						Globally.bitmap = BitmapFactory.decodeFile(
								Globally.getUserProfile("image",ProfileActivity.this),
								Globally.options);
						userImageProfile.setImageBitmap(Globally.bitmap);
					} else {
						Log.e("in else ","else>>>>>>>>>>>>>");
						Globally.imageLoader.displayImage(Globally
								.getUserProfile("image",
										ProfileActivity.this), userImageProfile);
					}
				}
				Globally.GET_USER_PROFILE = false;
			}
			// After a flyer share the user wall restarts from page 0.
			if(Globally.IS_SHARE_FLYER){
				Globally.IS_SHARE_FLYER = false;
				userPostsCount = 0;
				getUserPosts();
			}
			// A rowHeight below 50 means no row has been measured yet, so the wall on show is
			// sized again.
			if(listClick.equals("user_wall")) {
				if (Globally.userList.size() > 0 && rowHeight < 50) {
					setLayoutHeight(userListView, Globally.userList);
				}
			} else{
				if (followerList.size() > 0 && rowHeight < 50) {
					setLayoutHeight(follwerListView, followerList);
				}
			}
		}

	}

    @Override
    protected void onPause() {
        super.onPause();
        isFirst = false;
    }

	void initView(){
		profileScroll = (ObservableScrollView)findViewById(R.id.profileScroll);
		userImageProfile = (ImageView) findViewById(R.id.userImageProfile);
		wallButton = (Button) findViewById(R.id.wallButton);
		followerWallButton = (Button) findViewById(R.id.followerWallButton);
		followUnfollowBtn = (Button) findViewById(R.id.follow_unfollow_btn);
		telnoroProfileView = (TextView) findViewById(R.id.telnoroProfileView);
		followerLay = (LinearLayout) findViewById(R.id.followerLay);
		followingLay = (LinearLayout) findViewById(R.id.followingLay);
		wallSelectLay = (LinearLayout) findViewById(R.id.wallSelectLay);
		settingLay = (RelativeLayout) findViewById(R.id.settingLay);

		topLay_chat = (RelativeLayout) findViewById(R.id.topLay_chat);

		searchProfileLay = (RelativeLayout) findViewById(R.id.searchProfileLay);
		followerlistViewLay = (RelativeLayout) findViewById(R.id.followerlistViewLay);
		listViewLay = (RelativeLayout) findViewById(R.id.listViewLay);
		scrollLayy = (RelativeLayout) findViewById(R.id.scrollLayy);
		userNameView = (TextView) findViewById(R.id.userNameView);
		useremailView = (TextView) findViewById(R.id.useremailView);
		followerCount = (TextView) findViewById(R.id.followerCount);
		followingCount = (TextView) findViewById(R.id.followingCount);
		userWebsiteView = (TextView) findViewById(R.id.userWebsiteView);
		userAboutView = (TextView) findViewById(R.id.userAboutView);
		userlocationView = (TextView) findViewById(R.id.userlocationView);
		nopostsView = (TextView) findViewById(R.id.nopostsView);
		userListView = (ListView) findViewById(R.id.userListView);
		follwerListView = (ListView) findViewById(R.id.follwerListView);
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		progressBar2 = (ProgressBar)findViewById(R.id.progressBar2);

		followUnfollowBtn.setVisibility(View.INVISIBLE);
		followUnfollowBtn.setBackgroundColor(Color.TRANSPARENT);

		Globally.PT_SANS_STYLE = Typeface.createFromAsset(getAssets(),Globally.PT_SANS_FONT);
		wallButton.setTypeface(Globally.PT_SANS_STYLE);
		followerWallButton.setTypeface(Globally.PT_SANS_STYLE);
		
		telnoroProfileView.setText("Profile");
		// Any value but "chat" keeps onResume from switching tabs.
		Globally.tabNumber = "searchProfile";

		profileScroll.setVerticalScrollBarEnabled(false);
		settingLay.setBackgroundResource(R.drawable.login_btn_hover);
		TabAct.tabHost.getTabWidget().setVisibility(View.VISIBLE);
		Globally.checkConnection = Globally.isInternetOn(getApplicationContext());
		
		Globally.USER_ID = Globally.getUserID("user_id", getApplicationContext());
		// Starts with an empty shared wall and isFollow true, so the first onResume loads the
		// profile because userName and userEmail are still empty.
		Globally.userList.clear();
		Globally.GET_USER_PROFILE = false;
		Globally.isFollow = true;
		listClick = "user_wall";
		Globally.TAB_NUMBER = 3;

		// Tapping the title bar scrolls the page back to the top.
		topLay_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				topLayout();
			}
		});
		// Scroll callbacks drive paging through onScrollChanged.
		profileScroll.setScrollViewListener(this);
	}
	
	/**
	 * Click handler chosen by view id. Each wall button also records its wall in listClick, so
	 * paging, sizing and the spinner timer follow the wall on show.
	 */
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.settingLay:
			Globally.intent = new Intent(ProfileActivity.this,SettingActivity.class);
			startActivity(Globally.intent);
			break;
		case R.id.followerLay:
			// Counts are strings from the profile reply; the list screen opens only when a count
			// has arrived and is not "0".
			if(!follower_count.equals("") && !follower_count.equals("0")) {
				Globally.intent = new Intent(ProfileActivity.this, FollowerFollowingActivity.class);
				Globally.intent.putExtra("friendStatus", "followers");
				startActivity(Globally.intent);
			}
			break;
		case R.id.followingLay:
			if(!following_count.equals("") && !following_count.equals("0")) {
				Globally.intent = new Intent(ProfileActivity.this, FollowerFollowingActivity.class);
				Globally.intent.putExtra("friendStatus", "following");
				startActivity(Globally.intent);
			}
			break;
		case R.id.wallButton:
			// Online, the no-posts text matches whether the wall has rows; offline it is left as
			// it is.
			if (Globally.checkConnection) {
				if (Globally.userList.size() == 0) {
					nopostsView.setVisibility(View.VISIBLE);
				} else {
					nopostsView.setVisibility(View.GONE);
				}
			}
			wallPostClick();
			listClick = "user_wall";
			break;
		case R.id.followerWallButton:
			if (Globally.checkConnection) {
				if (followerList.size() == 0) {
					nopostsView.setVisibility(View.VISIBLE);
				} else {
					nopostsView.setVisibility(View.GONE);
				}
			}

			// Switching walls reopens the paging gate for the new wall.
			isProcess = true;
			profileScroll.setEnabled(false);
			followerWallButton.setBackgroundColor(Color.parseColor("#2D7961"));
			wallButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
			followerWallButton.setTextColor(Color.parseColor("#FFFFFF"));
			wallButton.setTextColor(Color.parseColor("#586060"));

			listViewLay.setVisibility(View.GONE);
			followerlistViewLay.setVisibility(View.VISIBLE);

			// Follower rows are sized with the row height measured by then, from either list.
			setLayoutHeight(follwerListView, followerList);
			listClick = "follower_wall";
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the user wall, reopens the paging gate and sizes the list at once from the current
	 * rowHeight, e.g. 201 x 10 rows = 2010 px, without the 500 ms wait of setLayoutHeight.
	 */
	public void wallPostClick(){
		isProcess = true;
		profileScroll.setEnabled(false);
		wallButton.setBackgroundColor(Color.parseColor("#2D7961"));
		followerWallButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		wallButton.setTextColor(Color.parseColor("#FFFFFF"));
		followerWallButton.setTextColor(Color.parseColor("#586060"));

		userListView.setVisibility(View.VISIBLE);
		followerlistViewLay.setVisibility(View.GONE);

		listViewLay.setVisibility(View.VISIBLE);
		mParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				rowHeight
						* Globally.userList.size());
		userListView.setLayoutParams(mParam);

	}

	@Override
	protected void onDestroy() {
		// Resets shared flags and empties both static lists, so the next instance starts with no
		// rows.
		Globally.isFollow = false;
		Globally.IS_LOCAL = false;
		Globally.userList.clear();
		followerList.clear();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Exit needs two presses within 2000 ms. A press at 10000 ms stores the time, a press at
		// 11500 passes since 12000 > 11500, and a press at 12500 only shows the hint again. Flags
		// and lists are reset only on the exiting press.
		if (back_pressed + 2000 > System.currentTimeMillis()) {
			Globally.isFollow = false;
			Globally.IS_LOCAL = false;
			Globally.GET_USER_PROFILE = false;
			Globally.tabNumber = "";
			Globally.userList.clear();
			followerList.clear();
			super.onBackPressed();
		} else
			Globally.showMessage(this, "Press once again to exit!");
		// Stored after either branch, so each press starts a new window.
		back_pressed = System.currentTimeMillis();
	}

	/**
	 * Animates scrollX and scrollY together from their current values to 0 over 700 ms; the
	 * listener methods do nothing.
	 */
	void topLayout() {
		ObjectAnimator xTranslate = ObjectAnimator.ofInt(profileScroll, "scrollX", 0);
		ObjectAnimator yTranslate = ObjectAnimator.ofInt(profileScroll, "scrollY", 0);
		AnimatorSet animators = new AnimatorSet();
		animators.setDuration(700);
		animators.playTogether(xTranslate, yTranslate);
		animators.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {

			}

			@Override
			public void onAnimationCancel(Animator animator) {
				
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}
		});
		animators.start();
	}

	/**
	 * Every request uses tag 100, so replies are told apart only by the Message string; a status
	 * other than "true" or an unknown message changes nothing. A JSONException, such as a missing
	 * key, ends the parse at that point, and rows already added stay in the list.
	 */
	@Override
	public void onPostSuccess(String response, int tag,
			boolean isJSONArray) {
		try {

			Globally.obj = new JSONObject(response);
			String STATUS = Globally.obj.getString("status");
			
			if (STATUS.equalsIgnoreCase("true")) {

				String MESSAGE = Globally.obj.getString("Message").toString();
				
				// Any successful reply hides the paging spinner and reopens the paging gate.
				progressBar1.setVisibility(View.GONE);
				isProcess = true;
				if (MESSAGE.equalsIgnoreCase("user profile info received")) {
					follower_count = Globally.obj.getString("follower_count").toString();
					following_count = Globally.obj.getString("following_count").toString();
					// The first entry of user_detail holds the profile; an empty array throws, and
					// the views stay unchanged.
					Globally.JSON_ARRAY = (JSONArray) Globally.obj.get("user_detail");
					Globally.PROFILE_JSON = (JSONObject) Globally.JSON_ARRAY.get(0);

					userName = Globally.PROFILE_JSON.getString("username").toString();
					userEmail = Globally.PROFILE_JSON.getString("email").toString();
					userWebsite = Globally.PROFILE_JSON.getString("website").toString();
					userAbout = Globally.PROFILE_JSON.getString("about").toString();
					userLocation = Globally.PROFILE_JSON.getString("location").toString();
					userImage = Globally.PROFILE_JSON.getString("image").toString();

					firstName = Globally.PROFILE_JSON.getString("first_name").toString();
					lastName = Globally.PROFILE_JSON.getString("last_name").toString();

					userNameView.setText(firstName + " " + lastName);
					useremailView.setText(userEmail);
					followerCount.setText(follower_count);
					followingCount.setText(following_count);
					userWebsiteView.setText(userWebsite);
					userWebsiteView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!userWebsite.startsWith("http")) {
								userWebsite = "http://"+userWebsite;
							}
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(userWebsite));
							startActivity(i);
						}
					});
					userAboutView.setText(userAbout);
					userlocationView.setText(userLocation);

					Log.e("in else web","else web >>>>>>>>>>>>>"+userImage);
					Globally.imageLoader.displayImage(userImage,
							userImageProfile,
							Globally.CirculerImageOptions);

					// Hands the fields to Globally.setUserProfile under the same keys that the
					// offline branch of onResume reads.
					Globally.setUserProfile(
							"firstName", firstName,
							"lastName", lastName,
							"about", userAbout,
							"website", userWebsite,
							"location", userLocation,
							"image", userImage, ProfileActivity.this);

					// The image is now a URL, so turning IS_LOCAL off sends the offline path to
					// the image loader rather than decodeFile.
					Globally.IS_LOCAL = false;
				} else if (MESSAGE.equalsIgnoreCase("user Wallflyers received")) {
					progressBar2.setVisibility(View.GONE);
					// A first page or a profile refresh replaces the rows instead of appending to
					// them.
					if (Globally.GET_USER_PROFILE) {
						Globally.userList.clear();
					}
					if (userPostsCount == 0) {
						Globally.userList.clear();
					}

					// Counted before parsing, so the next scroll request asks for the following
					// page even if this page's rows fail to parse.
					userPostsCount++;
					userPostStatus = "";
					JSONObject userPostsJson = new JSONObject(Globally.obj.getString("Data").toString());
					Globally.USER_POST_ARRAY = (JSONArray) userPostsJson.get("result");

					// Read before the loop; an empty "result" still updates it.
					userPostStatus = userPostsJson.getString("countmsg").toString();

					if (Globally.USER_POST_ARRAY.length() > 0) {

						for (int i = 0; i < Globally.USER_POST_ARRAY.length(); i++) {
							Globally.USER_POST_JSON = (JSONObject) Globally.USER_POST_ARRAY.get(i);
							Globally.COMMENTS_ARRAY = (JSONArray) Globally.USER_POST_JSON.get("comments");

							userData = new UserWallGetSetData(i,
									Globally.USER_POST_JSON.getString("user_id"),
									Globally.USER_POST_JSON.getString("first_name") + " " + Globally.USER_POST_JSON.getString("last_name"),
									Globally.USER_POST_JSON.getString("user_image"),
									Globally.USER_POST_JSON.getString("telnoro_id"),
									Globally.USER_POST_JSON.getString("image"),
									Globally.USER_POST_JSON.getString("title"),
									Globally.USER_POST_JSON.getString("description"),
									Globally.USER_POST_JSON.getString("location"),
									Globally.USER_POST_JSON.getString("website"),
									Globally.USER_POST_JSON.getString("date"),
									Globally.USER_POST_JSON.getString("FavouriteCount"),
									Globally.COMMENTS_ARRAY.toString(),
									Globally.USER_POST_JSON.getString("getFavouriteStatus"),
									Globally.USER_POST_JSON.getString("getFlagStatus")
							);
							Globally.userList.add(userData);
						}

						// A new adapter is built over the shared list for every page, then the
						// list is resized for the grown row count.
						if (Globally.userList.size() > 0) {
							userAdapter = new UserWallAdapter(ProfileActivity.this,
									Globally.userList);
							userListView.setAdapter(userAdapter);
							userAdapter.notifyDataSetChanged();
						}
						setLayoutHeight(userListView, Globally.userList);
					} else if (userAdapter != null) {
						// A list emptied above is shown empty.
						userAdapter.notifyDataSetChanged();
						setLayoutHeight(userListView, Globally.userList);
					}
					// Follower posts are first requested after a user page, with rows or without,
					// and only while they have never been fetched.
					try {
						if(followerList.size() == 0 && followerPostStatus.equals("")) {
							getFollowerPosts();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				} else if (MESSAGE.equalsIgnoreCase("follower Wallflyers received")) {
					
					// Follower replies count only while isFollow is true. The counter advances
					// before the GET_USER_PROFILE check, so a reply arriving while that flag is
					// set is counted but not parsed.
					if (Globally.isFollow) {

						followerPostsCount++;
						if(!Globally.GET_USER_PROFILE) {
							JSONObject followersPostsJson = new JSONObject(Globally.obj.getString("Data"));
							Globally.FOLLOWERS_POST_ARRAY = (JSONArray) followersPostsJson.get("result");

							followerPostStatus = followersPostsJson.getString("countmsg").toString();

							if (Globally.FOLLOWERS_POST_ARRAY.length() > 0) {

								for (int i = 0; i < Globally.FOLLOWERS_POST_ARRAY.length(); i++) {
									Globally.FOLLOWERS_POST_JSON = (JSONObject) Globally.FOLLOWERS_POST_ARRAY.get(i);
									Globally.COMMENTS_ARRAY = (JSONArray) Globally.FOLLOWERS_POST_JSON.get("comments");

									followerData = new UserWallGetSetData(i,
											Globally.FOLLOWERS_POST_JSON.getString("user_id"),
											Globally.FOLLOWERS_POST_JSON.getString("first_name") + " "
													+ Globally.FOLLOWERS_POST_JSON.getString("last_name"),
											Globally.FOLLOWERS_POST_JSON.getString("user_image"),
											Globally.FOLLOWERS_POST_JSON.getString("telnoro_id"),
											Globally.FOLLOWERS_POST_JSON.getString("image"),
											Globally.FOLLOWERS_POST_JSON.getString("title"),
											Globally.FOLLOWERS_POST_JSON.getString("description"),
											Globally.FOLLOWERS_POST_JSON.getString("location"),
											Globally.FOLLOWERS_POST_JSON.getString("website"),
											Globally.FOLLOWERS_POST_JSON.getString("date"),
											Globally.FOLLOWERS_POST_JSON.getString("FavouriteCount"),
											Globally.COMMENTS_ARRAY.toString(),
											Globally.FOLLOWERS_POST_JSON.getString("getFavouriteStatus"),
											Globally.FOLLOWERS_POST_JSON.getString("getFlagStatus")
									);
									followerList.add(followerData);
								}
								// The adapter is rebuilt and the list resized after each appended
								// page; exceptions here are only logged.
								try {
									if (followerList.size() > 0) {
										followerAdapter = new FollowerWallAdapter(ProfileActivity.this,
												followerList);
										follwerListView.setAdapter(followerAdapter);
										followerAdapter.notifyDataSetChanged();
										setLayoutHeight(follwerListView, followerList);
									}
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Errors change no state; only onPostSuccess hides progressBar1 and sets isProcess back to
	 * true.
	 */
	@Override
	public void onPostError(int errorCode, int tag) {
		
		
	}
	
	/**
	 * Posting after 500 ms lets the adapter lay out rows and set their adapter's
	 * layoutHeight before it is read. The list is given its full height, for example (200 + 1) x 10 = 2010 px,
	 * because the outer scroll view does the scrolling.
	 */
	void setLayoutHeight(final ListView listView,final List<UserWallGetSetData> list){
		// Handler() binds to the calling thread's looper, the main thread here, so the runnable
		// may touch views. Overlapping calls each run, and the last one writes rowHeight.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Both lists have the same rows; without rows of one's own only follower rows are measured.
				rowHeight = Math.max(UserWallAdapter.layoutHeight, FollowerWallAdapter.layoutHeight);
				rowHeight += listView.getDividerHeight();
				mParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						rowHeight * list.size());
				listView.setLayoutParams(mParam);
			}
		}, 500);
	}

	/**
	 * After 8 seconds the spinner is hidden, and the no-posts text is shown if the wall on show
	 * has no posts.
	 */
	void hideProgressBar(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				progressBar2.setVisibility(View.GONE);
				// The check runs after the delay, so it sees the wall selected then, not the one
				// selected when the timer started.
				if ((listClick.equals("user_wall") ? Globally.userList.size() : followerList.size()) == 0) {
					nopostsView.setVisibility(View.VISIBLE);
				}
			}
		}, 8000);
	}

	void getUserProfile(){
		// Globally.param is a shared static list, replaced on each call; the user id is sent with
		// an empty fid.
		Globally.param = new ArrayList<NameValuePair>();
		Globally.param.add(new BasicNameValuePair("id",Globally.USER_ID));
		Globally.param.add(new BasicNameValuePair("fid",""));

		new MainAsyncTask(this, Globally.USER_PROFILE, 100, this,
				Globally.JSON, false, Globally.param,
				"Loading ...").execute();
	}

	void getUserPosts(){
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("id", Globally.USER_ID));
		param.add(new BasicNameValuePair("fid", ""));
		// limit carries the page counter, not a row count.
		param.add(new BasicNameValuePair("limit", String.valueOf(userPostsCount)));

		new MainAsyncTask(ProfileActivity.this, Globally.USER_POSTS, 100, this,
				Globally.JSON, false, param, "Loading ...")
				.execute();
	}

	void getFollowerPosts(){
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("id", Globally.USER_ID));
		// Unlike the user wall request, no fid is sent.
		param.add(new BasicNameValuePair("limit", String.valueOf(followerPostsCount)));

		new MainAsyncTask(this, Globally.FOLLOWER_POSTS, 100, this, Globally.JSON,
				false, param, "Loading ...").execute();
	}
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Fires when the bottom of the viewport reaches the bottom of scrollLayy: an 800 px
		// viewport at y 1210 over 2010 px of content gives 2010 >= 2010. "No more posts" is shown
		// only when the wall already has rows.
		if (scrollView.getHeight() + y >= scrollLayy.getHeight()) {
			if (Globally.checkConnection) {
				if(isProcess) {
					if (listClick.equalsIgnoreCase("user_wall")) {
						if (userPostStatus.equalsIgnoreCase("Continue")) {
							progressBar1.setVisibility(View.VISIBLE);
							getUserPosts();
						} else if (Globally.userList.size() > 0) {
							Globally.showMessage(ProfileActivity.this, "No more posts");
						}
					}else if(listClick.equalsIgnoreCase("follower_wall")) {
						if(followerPostStatus.equalsIgnoreCase("Continue")) {
							progressBar1.setVisibility(View.VISIBLE);
							getFollowerPosts();
						} else if(followerList.size() > 0){
							Globally.showMessage(ProfileActivity.this, "No more posts");
						}
					}
				}
			} else
				Globally.showMessage(this, Globally.INTERNET_MSG);
			// Closed after every bottom event, offline too, so further scroll callbacks do nothing
			// until a reply or a wall switch reopens the gate.
			isProcess = false;
		}
	}
}
