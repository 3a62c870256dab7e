/*
 * Shows the signed-in user's followers or followed users in a list and opens a profile when a row
 * is tapped. getId reads the "friendStatus" extra, records the mode in
 * Globally.IS_FOLLOWER_FOLLOWING and, if a connection is available, starts a MainAsyncTask with
 * this activity as its listener. onPostSuccess parses the reply's "data" array into
 * FolloerGetterSetter rows, skipping the user's own id, and attaches FollowerFollowingAdapter.
 * Leaving by the back button or the back key sets Globally.IS_ALLOW to "false".
 */
package com.telnoro.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnoro.app.adapter.FolloerGetterSetter;
import com.telnoro.app.adapter.FollowerFollowingAdapter;
import com.telnoro.app.globalFiles.Globally;
import com.telnoro.app.jsonParser.MainAsynListener;
import com.telnoro.app.jsonParser.MainAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FollowerFollowingActivity extends Activity implements MainAsynListener<String> {
	TextView followerView, telnoroView;
	RelativeLayout backBtn;
	ListView followerList;
	/**
	 * friendStatus selects the list. followStatus is overwritten for each row as it is parsed.
	 */
	String friendStatus = "", followStatus = "";
	
	List<FolloerGetterSetter> userList = new ArrayList<FolloerGetterSetter>();
	
	FolloerGetterSetter userData;
	FollowerFollowingAdapter userAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.act_following_follower);
		getId();
	}

	void getId()
	{
		backBtn = (RelativeLayout)findViewById(R.id.follLay);
		followerView = (TextView)findViewById(R.id.foll_er_ing_View);
		telnoroView = (TextView)findViewById(R.id.telnoroView);
		followerList = (ListView)findViewById(R.id.followerList);
		
		Globally.checkConnection = Globally.isInternetOn(getApplicationContext());
		
		// Callers must pass "friendStatus": a missing extra is null and the equals call below
		// throws. A value other than "followers" or "following" loads nothing.
		friendStatus = getIntent().getStringExtra("friendStatus");

		if( friendStatus.equals("followers") )
		{
			Globally.IS_FOLLOWER_FOLLOWING = "followers";
			
			followerView.setText("Follower");
			
			if( Globally.checkConnection )
			{
				GET_FOLLOWER_LIST();
			}
			else
			{
				Globally.showMessage(getApplicationContext(), Globally.INTERNET_MSG);
			}
		}
		else if( friendStatus.equals("following") )
		{
			Globally.IS_FOLLOWER_FOLLOWING = "following";
			followerView.setText("Following");
			
			if( Globally.checkConnection )
			{
				GET_FOLLOWING_LIST();
			}
			else
			{
				Globally.showMessage(getApplicationContext(), Globally.INTERNET_MSG);
			}
		}
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Globally.IS_ALLOW = "false";
				finish();
			}
		});
	}

	@Override
	public void onPostSuccess(String result, int tag, boolean isJSONArray) 
	{
		try {
			Globally.obj = new JSONObject(result);
			String status = Globally.obj.getString("status");
			if( status.equals("true") )
			{
				// Both flags are set on any reply whose status is "true", even if no rows end up
				// added.
				Globally.REFRESH_FOLLOWER = true;
				Globally.isFollow = true;
				
				// "data" must be a JSON array, otherwise the cast throws and the catch below
				// leaves the list empty.
				Globally.FOLLOWERS_POST_ARRAY = (JSONArray) Globally.obj.get("data");
				
				// One element is handled by the else branch the same way as in the loop. An empty
				// array makes getJSONObject(0) throw, so no adapter is attached.
				if( Globally.FOLLOWERS_POST_ARRAY.length() > 1 )
				{
					for( int i=0; i<Globally.FOLLOWERS_POST_ARRAY.length(); i++ )
					{
						Globally.FOLLOWERS_POST_JSON = Globally.FOLLOWERS_POST_ARRAY.getJSONObject(i);
						
						try {
							// A row without following_status defaults to "1".
							followStatus = Globally.FOLLOWERS_POST_JSON.getString("following_status").toString();
						} catch (Exception e) {
							followStatus = "1";
						}
						// The signed-in user's own entry is left out by comparing ids as strings.
						if( !Globally.FOLLOWERS_POST_JSON.getString("id").equals(Globally.getUserID("user_id", FollowerFollowingActivity.this)) )
						{
							// The display name is first_name and last_name joined by one space.
							userData = new FolloerGetterSetter(Globally.FOLLOWERS_POST_JSON.getString("id").toString(), Globally.FOLLOWERS_POST_JSON.getString("first_name").toString() + " " + Globally.FOLLOWERS_POST_JSON.getString("last_name").toString(), followStatus, Globally.FOLLOWERS_POST_JSON.getString("image").toString());
							userList.add(userData);
						}
					}
				}
				else
				{
					Globally.FOLLOWERS_POST_JSON = Globally.FOLLOWERS_POST_ARRAY.getJSONObject(0);
					
					try {
						followStatus = Globally.FOLLOWERS_POST_JSON.getString("following_status").toString();
					} catch (Exception e) {
						followStatus = "1";
					}
					if( !Globally.FOLLOWERS_POST_JSON.getString("id").equals(Globally.getUserID("user_id", FollowerFollowingActivity.this)) )
					{
						userData = new FolloerGetterSetter(Globally.FOLLOWERS_POST_JSON.getString("id").toString(), Globally.FOLLOWERS_POST_JSON.getString("first_name").toString() + " " + Globally.FOLLOWERS_POST_JSON.getString("last_name").toString(), followStatus, Globally.FOLLOWERS_POST_JSON.getString("image").toString());
						userList.add(userData);
					}
				}
				
				// The adapter is built once, after all rows are added, from the same list that the
				// click handler indexes.
				userAdapter = new FollowerFollowingAdapter(FollowerFollowingActivity.this, userList);
				followerList.setAdapter(userAdapter);
				
				followerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						
						Globally.intent = new Intent(getApplicationContext(), UserProfileDetailActivity.class);
						Globally.intent.putExtra("user", "user");
						// The position indexes userList directly, which matches the adapter
						// because both use the same list.
						Globally.intent.putExtra("userId", userList.get(position).getUserId() );
						startActivity(Globally.intent);
					}
				});
				
				
			}
			else if( status.equals("followers list failed to receive !") )
			{
				Globally.showMessage(getApplicationContext(), "Failed to receive ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onPostError(int errorCode, int tag) {
	}
	
//	for pulling FOLLOWER LIST
	void GET_FOLLOWER_LIST()
	{
		Globally.param = new ArrayList<>();
		// The id is read from stored preferences under the key "user_id". The reply arrives in
		// onPostSuccess with tag 100.
		Globally.param.add(new BasicNameValuePair("user_id", Globally.getUserName("user_id", FollowerFollowingActivity.this)));
		new MainAsyncTask(FollowerFollowingActivity.this, Globally.GET_FOLLOWER_LIST, 100, FollowerFollowingActivity.this, Globally.JSON, true, Globally.param, "Loading ...").execute();
	}
//	for pulling FOLLOWING LIST
	void GET_FOLLOWING_LIST()
	{
		Globally.param = new ArrayList<>();
		// Same request shape as GET_FOLLOWER_LIST, differing only in the URL.
		Globally.param.add(new BasicNameValuePair("user_id", Globally.getUserName("user_id", FollowerFollowingActivity.this)));
		new MainAsyncTask(FollowerFollowingActivity.this, Globally.GET_FOLLOWING_LIST, 100, FollowerFollowingActivity.this, Globally.JSON, true, Globally.param, "Loading ...").execute();
	}
	@Override
	public void onBackPressed() {
		// Matches the back button's handler, so both ways of leaving set IS_ALLOW to "false".
		Globally.IS_ALLOW = "false";
		super.onBackPressed();
	}
}
