/*
 * Shows another user's profile and wall posts, loading the posts page by page from the server, and
 * lets the viewer follow or unfollow that user. initView reads the target user's id from the
 * launching intent and sends a profile request and a first posts request through MainAsyncTask.
 * Every response arrives in onPostSuccess, which branches on the server's "Message" text to fill
 * the header, append a page of posts to userList, or swap the follow button image. Scrolling the
 * outer ObservableScrollView to its bottom asks for the next page while the last wall response
 * said "Continue". Much of the state passes through static fields of Globally.
 */
package com.telnoro.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

public class UserProfileDetailActivity extends Activity implements MainAsynListener<String>,ScrollViewListener
{
	ImageView userImageProfile;
	RelativeLayout searchProfileLay,backProfileLay,topLay_chat,
	settingLay,scrollLayy;
	TextView telnoroProfileView,userNameView,nopostsView,
	userAboutView,userlocationView,userWebsiteView,useremailView;
	ProgressBar progressBar2,progressBar1;
	TextView followerCount,followingCount,lineee,line;
	Button wallButton,followerWallButton,followUnfollowBtn;
	LinearLayout followerLay,followingLay,wallSelectLay;
	ListView userListView;
	UserWallGetSetData userData;
	UserWallAdapter userAdapter;
	ViewGroup.LayoutParams mParam;
	/**
	 * friendUserId is the profile being viewed. followStatus holds the server's follow flag as
	 * text: the click handler checks only for "1", and the header shows the follow image only for
	 * "0".
	 */
	String friendUserId="",followStatus="";
	ObservableScrollView profileScroll;
	
	/**
	 * Pixel height of one wall row plus the list divider, computed in setLayoutHeight.
	 */
	int rowHeight;
	/**
	 * Counts wall responses received and starts at 0; getUserPosts sends it as the page offset.
	 */
	int messageCount=0;
	
	boolean isProcess = true;
	
	String userName="",userEmail="",userWebsite="",userAbout="",
	userLocation="",userImage="",firstName="",lastName="",follower_count="",following_count="",isSearch="";
	/**
	 * The "countmsg" value of the latest wall response. It stays empty until the first page
	 * arrives, so a bottom hit before then shows "No more posts".
	 */
	String userPostStatus="";
	/**
	 * Accumulates posts across all pages; nothing here clears it.
	 */
	List<UserWallGetSetData> userList = new ArrayList<UserWallGetSetData>();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Sets the slide-in and slide-out animation for entering this screen.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_profile);
		Log.e("user detail activity","user deail");
		initView();
	}
	void initView()
	{
		profileScroll = (ObservableScrollView) findViewById(R.id.profileScroll);
		userImageProfile = (ImageView) findViewById(R.id.userImageProfile);
		
		wallButton = (Button) findViewById(R.id.wallButton);
		followerWallButton = (Button) findViewById(R.id.followerWallButton);
		followUnfollowBtn = (Button) findViewById(R.id.follow_unfollow_btn);
		
		followerLay = (LinearLayout)findViewById(R.id.followerLay);
		followingLay = (LinearLayout) findViewById(R.id.followingLay);
		wallSelectLay = (LinearLayout) findViewById(R.id.wallSelectLay);
		settingLay = (RelativeLayout) findViewById(R.id.settingLay);
		topLay_chat = (RelativeLayout) findViewById(R.id.topLay_chat);
		searchProfileLay = (RelativeLayout) findViewById(R.id.searchProfileLay);
		backProfileLay = (RelativeLayout) findViewById(R.id.backProfileLay);
		scrollLayy = (RelativeLayout) findViewById(R.id.scrollLayy);
		userListView= (ListView) findViewById(R.id.userListView);
		
		lineee = (TextView) findViewById(R.id.lineee);
		line = (TextView) findViewById(R.id.line);
		telnoroProfileView = (TextView) findViewById(R.id.telnoroProfileView);
		nopostsView = (TextView) findViewById(R.id.nopostsView);
		userNameView = (TextView) findViewById(R.id.userNameView);
		useremailView = (TextView) findViewById(R.id.useremailView);
		followerCount = (TextView) findViewById(R.id.followerCount);
		followingCount = (TextView) findViewById(R.id.followingCount);
		userWebsiteView = (TextView) findViewById(R.id.userWebsiteView);
		userAboutView = (TextView) findViewById(R.id.userAboutView);
		userlocationView = (TextView) findViewById(R.id.userlocationView);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		profileScroll.setVerticalScrollBarEnabled(false);
		profileScroll.setScrollViewListener(this);
		backProfileLay.setVisibility(View.VISIBLE);
		backProfileLay.setBackgroundResource(R.drawable.login_btn_hover);
		// Caches the signed-in user's id in Globally; every request built below sends it as the
		// viewer's id.
		Globally.USER_ID=Globally.getUserID("user_id",getApplicationContext());
		// Connectivity is sampled only here and in onResume; later branches trust this cached
		// flag.
		Globally.checkConnection = Globally.isInternetOn(getApplicationContext());
		
		TabAct.tabHost.getTabWidget().setVisibility(View.VISIBLE);
		line.setVisibility(View.INVISIBLE);
		lineee.setVisibility(View.INVISIBLE);
		// The "userId" extra selects the profile shown. The "user" extra only decides the initial
		// button image below.
		Globally.intent = getIntent();
		friendUserId = Globally.intent.getStringExtra("userId");
		isSearch = Globally.intent.getStringExtra("user");
		
		if(Globally.checkConnection)
		{
			getUserProfile();
			getUserPosts();
		}
		else
		{
			progressBar2.setVisibility(View.GONE);
			Globally.showMessage(getApplicationContext(), Globally.INTERNET_MSG);
		}
		// Runs whether or not a request was sent: after 8 seconds the spinner is hidden, and the
		// no-posts text is shown if no posts have arrived.
		hideProgressBar();
		// The constant comes first, so a missing "user" extra (null) simply fails the test. The
		// image set here is replaced once the profile response arrives.
		if("user".equals(isSearch))
		{
			Globally.isFollow = true;
			followUnfollowBtn.setBackgroundResource(R.drawable.unfollow);
		}
		Globally.TAB_NUMBER = 3;
		settingLay.setVisibility(View.GONE);
		wallSelectLay.setVisibility(View.GONE);
		topLay_chat.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				topLayout();
			}
		});
		// Starts the screen scrolled to the top; tapping the top bar repeats the same animation.
		topLayout();
	}
	public void onButtonClick(View v)
	{
		switch (v.getId())
		{
		case R.id.follow_unfollow_btn:
				
				// Uses the cached connectivity flag rather than checking the network again.
				if (Globally.checkConnection)
				{
					Globally.REFRESH_FOLLOWER = true;
					// followStatus is flipped before the request is sent, so a second tap sends
					// the opposite status even before the first response. The button image changes
					// only when a success message returns.
					if (followStatus.equalsIgnoreCase("1"))
					{
						followStatus = "0";
						followUnfollowUser("0");
					}
					else
					{
						followStatus = "1";
						followUnfollowUser("1");
					}
				} 
				else
				{
					Globally.showMessage(getApplicationContext(), Globally.INTERNET_MSG);
				}
				break;
		// These two cases only recolour the tab buttons; neither loads or filters any content.
		case R.id.wallButton:
			wallButton.setBackgroundColor(Color.parseColor("#2D7961"));
			followerWallButton.setBackgroundColor(Color.WHITE);
			
			wallButton.setTextColor(Color.WHITE);
			followerWallButton.setTextColor(Color.parseColor("#586060"));
			break;
		case R.id.followerWallButton:
			followerWallButton.setBackgroundColor(Color.parseColor("#2D7961"));
			wallButton.setBackgroundColor(Color.WHITE);
			
			followerWallButton.setTextColor(Color.WHITE);
			wallButton.setTextColor(Color.parseColor("#586060"));
			break;
		// Clears IS_ALLOW as onBackPressed does, so both ways of leaving leave Globally in the
		// same state.
		case R.id.backProfileLay:
			Globally.IS_ALLOW = "false";
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed()
	{
		Globally.IS_ALLOW = "false";
		super.onBackPressed();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-samples connectivity when the screen returns. When offline, it hides the wall
		// spinner, since no wall response will come to hide it.
		Globally.checkConnection = Globally.isInternetOn(getApplicationContext());
		Globally.msgId="";
		if(!Globally.checkConnection)
		{
			progressBar2.setVisibility(View.GONE);
		}
	}
	/**
	 * Every request uses tag 100, so responses are told apart only by their "Message" text,
	 * compared without regard to case. Any JSON problem, such as a missing key, ends in the catch
	 * block, which only prints the stack trace.
	 */
	@Override
	public void onPostSuccess(String s, int tag, boolean isJSONArray) 
	{
		try 
		{
			Globally.obj = new JSONObject(s);
			String STATUS = Globally.obj.getString("status");
			
			String MESSAGE;
			
			if(STATUS.equalsIgnoreCase("true"))
			{
				
				progressBar1.setVisibility(View.GONE);
				MESSAGE = Globally.obj.getString("Message").toString();
				if(MESSAGE.equalsIgnoreCase("user profile info received"))
				{
					follower_count = Globally.obj.getString("follower_count").toString();
					following_count = Globally.obj.getString("following_count").toString();
					Globally.JSON_ARRAY = (JSONArray) Globally.obj.get("user_detail");
					// Only the first element of user_detail is read; an empty array throws and
					// lands in the catch.
					Globally.PROFILE_JSON = (JSONObject) Globally.JSON_ARRAY.get(0);
					userName = Globally.PROFILE_JSON.getString("first_name").toString();
					userName = userName+" "+Globally.PROFILE_JSON.getString("last_name").toString();
					userEmail = Globally.PROFILE_JSON.getString("email").toString();
					userWebsite = Globally.PROFILE_JSON.getString("website").toString();
					userAbout = Globally.PROFILE_JSON.getString("about").toString();
					userLocation = Globally.PROFILE_JSON.getString("location").toString();
					userImage = Globally.PROFILE_JSON.getString("image").toString();
					firstName = Globally.PROFILE_JSON.getString("first_name").toString();
					lastName = Globally.PROFILE_JSON.getString("last_name").toString();
					// The follow flag is optional. If it is absent, followStatus keeps its
					// previous value, which is "" on the first load.
					try 
					{
						followStatus = Globally.PROFILE_JSON.getString("user_follow_status").toString();
					} 
					catch
					(Exception e)
					{
					}
					userNameView.setText(userName);
					useremailView.setText(userEmail);
					followerCount.setText(follower_count);
					followingCount.setText(following_count);
					userWebsiteView.setText(userWebsite);
					userWebsiteView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							if(!userWebsite.startsWith("http"))
							{
								userWebsite = "http://" + userWebsite;
							}
							Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(userWebsite));
							startActivity(i);
							
						}
					});
					userAboutView.setText(userAbout);
					userlocationView.setText(userLocation);
					Globally.imageLoader.displayImage(userImage, userImageProfile);
					
					// Hides the follow button when viewers open their own profile.
					if(friendUserId.equals(Globally.getUserID("user_id", getApplicationContext())))
					{
						followUnfollowBtn.setVisibility(View.INVISIBLE);
					}
					else
					{
						followUnfollowBtn.setVisibility(View.VISIBLE);
					}
					
					if(followStatus.equalsIgnoreCase("0"))
					{
						followUnfollowBtn.setBackgroundResource(R.drawable.follow);
						
					}
					else
					{
						followUnfollowBtn.setBackgroundResource(R.drawable.unfollow);
						
					}
				}
				
				else if(MESSAGE.equalsIgnoreCase("user Wallflyers received"))
				{
					progressBar2.setVisibility(View.GONE);
					// The next getUserPosts call sends the new count, e.g. 1 after the first page.
					messageCount+=1;
					isProcess = true;
					
					JSONObject userPostsJson = new JSONObject(Globally.obj.getString("Data").toString());
					Globally.USER_POST_ARRAY = (JSONArray) userPostsJson.get("result");
					userPostStatus = userPostsJson.getString("countmsg").toString();
					
					// An empty page leaves the list and adapter untouched.
					if(Globally.USER_POST_ARRAY.length()>0)
					{
						for(int i=0;i<Globally.USER_POST_ARRAY.length();i++)
						{
							
							// The index i restarts at 0 on each page, so the position passed to
							// UserWallGetSetData is relative to its page, not to userList.
							Globally.USER_POST_JSON = (JSONObject) Globally.USER_POST_ARRAY.get(i);
										
							Globally.COMMENTS_ARRAY = (JSONArray) Globally.USER_POST_JSON.get("comments");
									
								userData = new UserWallGetSetData
											(
												i,
												Globally.USER_POST_JSON.getString("user_id"),
												Globally.USER_POST_JSON.getString("first_name")+" "+
												Globally.USER_POST_JSON.getString("last_name"),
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
								userList.add(userData);
						}
						// Builds a new adapter over the whole accumulated list on each page, then
						// re-sizes the list so every row fits.
						userAdapter = new UserWallAdapter(UserProfileDetailActivity.this, userList);
						userListView.setAdapter(userAdapter);
						setLayoutHeight(userListView,userList);
					}
				}
				else if(MESSAGE.equalsIgnoreCase("follow successfully !"))
				{
					// Both follow outcomes set GET_USER_PROFILE and change only the button image;
					// the follower counts on screen are not updated.
					Globally.GET_USER_PROFILE = true;
					followUnfollowBtn.setBackgroundResource(R.drawable.unfollow);
				}
				else if(MESSAGE.equalsIgnoreCase("unfollow successfully !"))
				{
					Globally.GET_USER_PROFILE = true;
					followUnfollowBtn.setBackgroundResource(R.drawable.follow);
				}
			}
			else
			{
				// On a false status, only "No telnoro available" is handled, by hiding both
				// spinners and showing the no-posts text. Other messages are ignored.
				MESSAGE = Globally.obj.getString("Message").toString();
				if(MESSAGE.equalsIgnoreCase("No telnoro available"))
				{
					progressBar2.setVisibility(View.GONE);
					progressBar1.setVisibility(View.GONE);
					nopostsView.setVisibility(View.VISIBLE);
				}
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Failed requests are not handled; the screen stays as it is apart from the timer in
	 * hideProgressBar.
	 */
	@Override
	public void onPostError(int errorCode, int tag)
	{
	}

	/**
	 * Gives the ListView an explicit height covering all rows, because it sits inside a scroll
	 * view. The 500 ms delay gives the adapter time to lay out rows and set
	 * UserWallAdapter.layoutHeight. Every row is assumed to share that height: with 300 px rows, a
	 * 2 px divider and 10 posts, the list becomes 3020 px tall.
	 */
	void setLayoutHeight(final ListView list,final List<UserWallGetSetData> userList) 
	{
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run()
			{
				rowHeight = UserWallAdapter.layoutHeight;
				rowHeight +=userListView.getDividerHeight();
				mParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight * userList.size());
				list.setLayoutParams(mParam);
				
			}
		}, 500);
	}
	/**
	 * t is the current vertical scroll offset. The bottom is reached when viewport height plus
	 * offset is at least the content height. For example, with an 800 px viewport and 2000 px
	 * content, that happens at t of 1200 or more.
	 */
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) 
	{
		if (scrollView.getHeight()+t >= scrollLayy.getHeight())
		{
			if (Globally.checkConnection)
			{
				if(isProcess)
				{
					if(userPostStatus.equalsIgnoreCase("Continue"))
					{
					progressBar1.setVisibility(View.VISIBLE);
					getUserPosts();
					}
					else
					{
						Globally.showMessage(this, "No more posts");
					}
				}
			} 
			else
			{
				Globally.showMessage(this, Globally.INTERNET_MSG);
			}
			// Cleared on every bottom hit, so at most one further page loads until a wall response
			// sets isProcess back to true.
			isProcess = false;
		}
	}
	
	/**
	 * Sends the viewed user as "id" and the viewer as "fid". The request list is kept in the
	 * shared Globally.param.
	 */
	void getUserProfile()
	{
		Globally.param = new ArrayList<NameValuePair>();
		Globally.param.add(new BasicNameValuePair("id", friendUserId));
		Globally.param.add(new BasicNameValuePair("fid", Globally.USER_ID));
		
		new MainAsyncTask(this, Globally.USER_PROFILE, 100, UserProfileDetailActivity.this,Globally.JSON,false,Globally.param,"Loading ...").execute();
	}
	
	/**
	 * Here the viewer goes in "uid" and the viewed user in "fid", unlike the profile and posts
	 * requests. The status is "1" to follow and "0" to unfollow, as chosen in onButtonClick.
	 */
	void followUnfollowUser(String status)
	{
		Globally.param = new ArrayList<NameValuePair>();
		Globally.param.add(new BasicNameValuePair("uid",Globally.USER_ID));
		Globally.param.add(new BasicNameValuePair("fid",friendUserId));
		Globally.param.add(new BasicNameValuePair("status",status));
		
		new MainAsyncTask(this,Globally.ADD_FOLLOWERS, 100, UserProfileDetailActivity.this,Globally.JSON,true, Globally.param,"Loading ...").execute();
	}
	void getUserPosts()
	{
		// A local list is used here rather than Globally.param, so the posts request built in
		// initView keeps its own parameters.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("id", friendUserId));
		param.add(new BasicNameValuePair("fid", Globally.USER_ID));
		// The offset sent as "limit" is messageCount, the page counter, which grows on each wall
		// response, so the first call from initView sends 0.
		param.add(new BasicNameValuePair("limit", String.valueOf(messageCount)));
		
		new MainAsyncTask(this, Globally.USER_POSTS, 100, UserProfileDetailActivity.this, Globally.JSON,false,param,"Loading ...").execute();
	}
	
	void hideProgressBar()
	{
		// Posted once, from initView. The check on userList happens when the timer fires, not when
		// it is scheduled.
		new Handler().postDelayed(new Runnable()
		{	
			@Override
			public void run()  
			{
				progressBar2.setVisibility(View.GONE);
				if (userList.size() == 0) {
					nopostsView.setVisibility(View.VISIBLE);
				}
			}
		}, 8000);
	}
	/**
	 * Animates the scroll view's scrollX and scrollY properties back to 0 together over 700 ms;
	 * ObjectAnimator drives them through the view's setScrollX and setScrollY. The listener's
	 * callbacks are all empty.
	 */
	void topLayout()
	{
		ObjectAnimator xTranslate = ObjectAnimator.ofInt(profileScroll, "scrollX", 0);
		ObjectAnimator yTranslate = ObjectAnimator.ofInt(profileScroll, "scrollY", 0);
		 AnimatorSet animators = new AnimatorSet();
		 animators.setDuration(700);
		 animators.playTogether(xTranslate, yTranslate);
		 animators.addListener(new Animator.AnimatorListener() 
		 {
			
			@Override
			public void onAnimationStart(Animator arg0)
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) 
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) 
			{
				
			}
			
			@Override
			public void onAnimationCancel(Animator arg0)
			{
				
			}
		});
		 animators.start();
	}
}
