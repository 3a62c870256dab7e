/*
 * Shows the user's activity feed and chat conversations as two switchable lists, with a search
 * panel for starting a new conversation. Every server call goes through MainAsyncTask with this
 * activity as listener. onPostSuccess parses the JSON reply and picks a branch from the reply's
 * "Message" text: it fills the activity list, rebuilds the message list, shows search results, or
 * drops a deleted conversation. Fields shared across methods hold the state: msgAct records which
 * tab is current, isUserWindow and isSearch track the new-message panel, and activityCount with
 * firstAct decide how newly arrived activities are merged. Request parameters, intents, parsed
 * JSON and the connectivity flag live in static fields of Globally, which are overwritten by each
 * use.
 */
package com.telnoro.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnoro.app.adapter.ActivityAdapter;
import com.telnoro.app.adapter.ActivityMsgGetSet;
import com.telnoro.app.adapter.MessageAdapter;
import com.telnoro.app.globalFiles.Globally;
import com.telnoro.app.jsonParser.MainAsynListener;
import com.telnoro.app.jsonParser.MainAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity receives the results of its own requests, because it passes itself as the listener
 * to every MainAsyncTask it starts.
 */
public class ChatActivity extends Activity implements MainAsynListener<String>{
	
	
	/**
	 * Three lists: the activity feed, the conversations, and the user search results of the
	 * new-message panel.
	 */
	ListView acticityList,messageList,userListNewMsg;
	EditText searchUserField;
	RelativeLayout newMsgBtn,search_loc_lay,backChatLay,searchUser,create_newMsg_lay;
	/**
	 * activityCount holds the length of the user_activities array from the last parse and is used
	 * to work out how many entries are new. messagePos is the index of the conversation
	 * long-pressed for deletion.
	 */
	int activityCount = 0,messageCount = 0,messagePos = 0;
	ActivityAdapter activityAdapter;
	MessageAdapter messageAdapter,searchAdapter;
	Button activityButton,messageButton;
	/**
	 * selectedMessage is reassigned on each tap or long press in the conversation list.
	 */
	ActivityMsgGetSet activityData,messageData,searchUserForMsg,selectedMessage;
	TextView ismsgActBlankView,telnoroMsgView;
	/**
	 * isUserWindow is true while the new-message panel is open. isSearch is true after a chat was
	 * opened from search results, so onResume keeps that panel. isNewUser makes the next resume
	 * refetch, and makes the next activity reply skip the activity parse.
	 */
	boolean isUserWindow = false,isSearch = false,hasResumedBefore = false, firstAct = true,isNewUser = false;
	/**
	 * msgAct is either "activity" or "msg" and decides which list is restored. friendId is taken
	 * from the long-pressed conversation and sent with the delete request.
	 */
	String msgAct = "",friendId = "";
	/**
	 * Each list is passed to its adapter, so changes only appear after notifyDataSetChanged or
	 * after a new adapter is set.
	 */
	List<ActivityMsgGetSet> messageItems = new ArrayList<ActivityMsgGetSet>();
	List<ActivityMsgGetSet> activityItems = new ArrayList<ActivityMsgGetSet>();
	List<ActivityMsgGetSet> searchUserList = new ArrayList<ActivityMsgGetSet>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
			
			// A window feature must be requested before content is set, or Android throws, so this
			// call has to stay ahead of setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.act_chat);
			
			// initView has to run first because it assigns searchUserField, and it also starts the
			// first fetch.
			initView();
			
			searchUserField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			    @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			     boolean handled = false;
			     // The keyboard's search key runs the same checks as the search button. Only this
			     // action is reported as handled; any other action falls through to the default
			     // behaviour.
			     if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			    	 // checkConnection is a cached value, refreshed in initView and onResume, not
			    	 // probed at the moment of the key press.
			    	 if(Globally.checkConnection){
							if (!searchUserField.getText().toString().equals("")) {
								
								searchUser();
							} else {
								Globally.showMessage(ChatActivity.this,"Enter username for search");
							}
						} else {
							Globally.showMessage(ChatActivity.this,Globally.INTERNET_MSG);
						}
			      handled = true;
			     }
			    return handled;
			    }
			    });
	
	
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		try {
			
			Globally.msgId = "";
			hideKeyboard();
			
			// Refreshes the cached connectivity flag so that later search and delete checks use
			// the current state.
			Globally.checkConnection = Globally.isInternetOn(getApplicationContext());

			// All three lists are scrolled back to the top on every return to the screen.
			acticityList.setSelection(0);
			messageList.setSelection(0);
			userListNewMsg.setSelection(0);
			// Unless the user is returning from a chat opened from search results, the Chat layout
			// is restored. backPressed ends by selecting the activity tab.
			if (!isSearch) {
				backPressed();
			}
			// The tab widget is reached through the static TabAct.tabHost and made visible.
			// TAB_NUMBER records this screen as tab 2.
			TabAct.tabHost.getTabWidget().setVisibility(View.VISIBLE);
			Globally.TAB_NUMBER = 2;
			
			  if(Globally.checkConnection){
				  
				            // hasResumedBefore is false on the first resume because initView has just
				            // fetched, so no second request is sent. Every later resume fetches
				            // with a progress indicator when both lists are empty. Otherwise it
				            // fetches silently, and only after a chat was opened from search
				            // results.
				            if(hasResumedBefore){
				            	
				            	if(activityItems.size() == 0 && messageItems.size() == 0){
								    GET_ACTIVITY_MESSAGE(true);
				            	} else{
				            		
			            			if(hasResumedBefore && isNewUser){
									    GET_ACTIVITY_MESSAGE(false);
			            			}
				            	}
				            }
				            hasResumedBefore = true;
					// Each recognised notification type is cleared so it is handled only once, and
					// each one triggers a fetch without a progress indicator. A "message"
					// notification first switches to the message tab.
					if (Globally.NOTIFICATION_TYPE.equals("message")) {
						messageClick();
						Globally.NOTIFICATION_TYPE = "";
												
						GET_ACTIVITY_MESSAGE(false);
						
					} else if (Globally.NOTIFICATION_TYPE.equals("like")) {

						Globally.NOTIFICATION_TYPE = "";
						GET_ACTIVITY_MESSAGE(false);

					} else if (Globally.NOTIFICATION_TYPE.equals("following")) {

						Globally.NOTIFICATION_TYPE = "";
						GET_ACTIVITY_MESSAGE(false);
						
					} else if (Globally.NOTIFICATION_TYPE.equals("commented")) {
						
						System.out.println("========= Enter ");

						Globally.NOTIFICATION_TYPE = "";
						GET_ACTIVITY_MESSAGE(false);
					}
			  } else{
					Globally.showMessage(ChatActivity.this,Globally.INTERNET_MSG);
			  }
				
				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**************************************
	  * 
	  * INITILIZE COMPONENT 
	  * 
	  **************************************/
	
	void initView(){
		
		activityButton = (Button) findViewById(R.id.activityButton);
		messageButton = (Button) findViewById(R.id.messageButton);
		newMsgBtn = (RelativeLayout) findViewById(R.id.newMsgLay);
		searchUserField = (EditText) findViewById(R.id.searchUserField);
		searchUser = (RelativeLayout) findViewById(R.id.searchUser);
		create_newMsg_lay = (RelativeLayout) findViewById(R.id.create_newMsg_lay);
		search_loc_lay = (RelativeLayout) findViewById(R.id.search_loc_lay);
		backChatLay = (RelativeLayout) findViewById(R.id.backChatLay);
		telnoroMsgView = (TextView) findViewById(R.id.telnoroMsgView);
		ismsgActBlankView = (TextView) findViewById(R.id.ismsgActBlankView);
		acticityList = (ListView) findViewById(R.id.acticityList);
		messageList = (ListView) findViewById(R.id.messageList);
		userListNewMsg = (ListView) findViewById(R.id.userListNewMsg);
			
		messageList.setVerticalScrollBarEnabled(false);
		acticityList.setVerticalScrollBarEnabled(false);
		// Sets the connectivity flag before the first fetch below reads it.
		Globally.checkConnection = Globally.isInternetOn(getApplicationContext());

		// The typeface is loaded from assets into a static Globally field and applied to both tab
		// buttons and the search field.
		Globally.PT_SANS_STYLE = Typeface.createFromAsset(this.getAssets(),Globally.PT_SANS_FONT);
		activityButton.setTypeface(Globally.PT_SANS_STYLE);
		messageButton.setTypeface(Globally.PT_SANS_STYLE);
		searchUserField.setTypeface(Globally.PT_SANS_STYLE);

        // The starting state is the activity tab with the new-message controls hidden.
        userListNewMsg.setVisibility(View.GONE);
        
        newMsgBtn.setVisibility(View.GONE);
        backChatLay.setVisibility(View.GONE);
        newMsgBtn.setBackgroundResource(R.drawable.login_btn_hover);
		backChatLay.setBackgroundResource(R.drawable.login_btn_hover);
		activityButton.setBackgroundResource(R.drawable.act_bg_green);
		messageButton.setBackgroundResource(R.drawable.msg_bg_white);
		TabAct.tabHost.getTabWidget().setVisibility(View.VISIBLE);
		Globally.TAB_NUMBER = 2;
		// "activity" matches the green activity button set above, so backPressed and the back
		// button restore the activity list.
		msgAct = "activity";
		
		// This is the first fetch, shown with a progress indicator. onResume skips its own fetch
		// on the first resume because hasResumedBefore is still false.
		if(Globally.checkConnection){
		   GET_ACTIVITY_MESSAGE(true);
		}  else{
			Globally.showMessage(ChatActivity.this,Globally.INTERNET_MSG);
	   }
		 

		searchUser.setBackgroundResource(R.drawable.white_hover);
		
		hideKeyboard();
		
		// Shows the cursor on touch; hideKeyboard hides it again. Returning false lets the
		// EditText still handle the touch itself.
		searchUserField.setOnTouchListener(new View.OnTouchListener() {
			
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	searchUserField.setCursorVisible(true);
	        	return false;
	        }
		});
		
		userListNewMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				
				// Both flags take effect when this screen resumes after the chat. isSearch keeps
				// the search panel open, and isNewUser triggers a refetch whose activity parse is
				// skipped.
				isSearch = true;
				isNewUser = true;
				// The position indexes searchUserList, the same list the search adapter wraps, so
				// rows and entries line up.
				final ActivityMsgGetSet selectedUser = searchUserList.get(position);
				// The intent is kept in the shared static Globally.intent field and carries the
				// chosen user's id and name under "frnd_uid" and "uname".
				Globally.intent = new Intent(ChatActivity.this, UserChatMsgActivity.class);
				Globally.intent.putExtra("frnd_uid", selectedUser.getUserId());
				Globally.intent.putExtra("uname", selectedUser.getUserName());
				startActivity(Globally.intent);

			}
		});
		
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				
				// messageItems is the list behind messageAdapter, so the clicked position maps
				// straight to its entry.
				selectedMessage = messageItems.get(arg2);

				Globally.intent = new Intent(ChatActivity.this,UserChatMsgActivity.class);
				Globally.intent.putExtra("frnd_uid", selectedMessage.getUserId());
				Globally.intent.putExtra("uname", selectedMessage.getUserName());
				
				startActivity(Globally.intent);

			}
		});
		
		messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,final int arg2, long arg3) {

				// The long press stores the friend id and list index for deleteConersation and the
				// delete reply, then asks for confirmation. Returning true consumes the event, so
				// no ordinary click follows.
				selectedMessage = messageItems.get(arg2);
				friendId = selectedMessage.getUserId();
				messagePos = arg2;
				deleteConversationAlert(ChatActivity.this,"Delete !","Are you sure you want to delete this conversation ?");

				return true;
			}
		});
		
		acticityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
			   
				
				// Globally.PUSH_ID is set to the tapped entry's post id before routing.
				ActivityMsgGetSet activityGetSet = activityItems.get(position);
				Globally.PUSH_ID = activityGetSet.getPostId();
				
				System.out.println("activityGetSet.getMessage(): "+activityGetSet.getMessage());
				System.out.println("Globally.PUSH_ID: "+Globally.PUSH_ID);
				// Routing matches the display text that onPostSuccess builds. Likes and comments
				// open the picture detail with the post id, and follows open the profile. Any
				// other activity kept its raw text and opens nothing.
				if(activityGetSet.getMessage().equalsIgnoreCase("Liked your telnoro") ||
						activityGetSet.getMessage().equalsIgnoreCase("Commented on your telnoro")){
					
					Intent i = new Intent(ChatActivity.this, SearchPictureDetail.class);
					i.putExtra("user", "push_notification");
					i.putExtra("flyerId", activityGetSet.getPostId());
					i.putExtra("userId", activityGetSet.getUserId());
					startActivity(i);
					
				} else if(activityGetSet.getMessage().equalsIgnoreCase("Started following you")){
					
					Intent i = new Intent(ChatActivity.this, UserProfileDetailActivity.class);
					i.putExtra("user", "user");
					i.putExtra("userId", activityGetSet.getUserId());
					startActivity(i);
				}
			}
		});

		
	}
	
	/**************************************
	  * 
	  *  BUTTON CLICK EVENT HANDLE
	  * 
	  **************************************/
	 
	public void onButtonClick(View view) {
		// Dispatches on the id of the clicked view; ids not listed are ignored.
		switch (view.getId()) {            
		// Closing the new-message panel restores whichever list msgAct names and shows the
		// new-message button. Unlike backPressed, it does not force the activity tab.
		case R.id.backChatLay:
			
			isUserWindow = false;
			isSearch = false;
			telnoroMsgView.setText("Chat");
			newMsgBtn.setVisibility(View.VISIBLE);
			search_loc_lay.setVisibility(View.VISIBLE);
			
			if(msgAct.equals("activity")){
				acticityList.setVisibility(View.VISIBLE);
			} else{
				messageList.setVisibility(View.VISIBLE);
			}
			
			if(activityItems.size() > 0){
				
				ismsgActBlankView.setVisibility(View.GONE);
			} else{
				ismsgActBlankView.setVisibility(View.VISIBLE);
				ismsgActBlankView.setText("No Activity");
			}
			searchUserField.setText("");
			searchUserList.clear();
			
			backChatLay.setVisibility(View.GONE);
			create_newMsg_lay.setVisibility(View.GONE);
			userListNewMsg.setVisibility(View.GONE);
			
			break;
			
		// Opening the new-message panel hides both lists and the tab controls. isUserWindow makes
		// the system back key return here instead of switching tabs.
		case R.id.newMsgLay:
			
			hideKeyboard();

			isUserWindow = true;
			
			ismsgActBlankView.setVisibility(View.GONE);
			
			newMsgBtn.setVisibility(View.GONE);
			search_loc_lay.setVisibility(View.GONE);
			acticityList.setVisibility(View.GONE);
			messageList.setVisibility(View.GONE);
			
			backChatLay.setVisibility(View.VISIBLE);
			create_newMsg_lay.setVisibility(View.VISIBLE);
			userListNewMsg.setVisibility(View.VISIBLE);
			
			telnoroMsgView.setText("New Message");

			break;
			
		// Runs the same connection and empty-text checks as the keyboard search key.
		case R.id.searchUser:
		
			if(Globally.checkConnection){
				if (!searchUserField.getText().toString().equals("")) {
					
					searchUser();
				} else {
					Globally.showMessage(ChatActivity.this,"Enter username for search");
				}
			} else {
				Globally.showMessage(ChatActivity.this,Globally.INTERNET_MSG);
		    }

			break;
			
		case R.id.activityButton:
			
			activityClick();
			
			break;
			
		case R.id.messageButton:
			
			messageClick();
			
			break;


		default:
			break;
		}
	}

	/*************************************
	 * 
	 *  MESSAGE CLICK HANDLE
	 * 
	 ************************************/

	void messageClick(){
			
		    // Switching to the message tab also discards any pending search input and results.
		    telnoroMsgView.setText("Chat");

			search_loc_lay.setVisibility(View.VISIBLE);
			searchUserList.clear();
			backChatLay.setVisibility(View.GONE);
			create_newMsg_lay.setVisibility(View.GONE);
			userListNewMsg.setVisibility(View.GONE);
			searchUserField.setText("");
			messageButton.setBackgroundResource(R.drawable.msg_bg_green);
			// A resource id of 0 removes the activity button's background.
			activityButton.setBackgroundResource(0);
			messageButton.setTextColor(Color.WHITE);
			activityButton.setTextColor(Color.parseColor("#586060"));
			acticityList.setVisibility(View.GONE);
			messageList.setVisibility(View.VISIBLE);
			// The new-message button is shown only on the message tab; activityClick hides it.
			newMsgBtn.setVisibility(View.VISIBLE);
			
			// "msg" makes backPressed and the back button restore messageList rather than the
			// activity list.
			msgAct = "msg";
			
			// The empty label follows the message list's size on this tab.
			if(messageItems.size() > 0){
				
				ismsgActBlankView.setVisibility(View.GONE);
			} else{
				
				ismsgActBlankView.setVisibility(View.VISIBLE);
				ismsgActBlankView.setText("No Message");
			}

	}

	/**************************************
	 * 
	 * ACTIVE CLICK HANDLE
	 * 
	 **************************************/

	void activityClick() {

		// Swaps the green background and white text to the activity button and greys the message
		// button.
		activityButton.setBackgroundResource(R.drawable.act_bg_green);
		messageButton.setBackgroundResource(R.drawable.msg_bg_white);
		activityButton.setTextColor(Color.WHITE);
		messageButton.setTextColor(Color.parseColor("#586060"));
		acticityList.setVisibility(View.VISIBLE);
		messageList.setVisibility(View.GONE);
		// Hiding the new-message button here keeps it confined to the message tab.
		newMsgBtn.setVisibility(View.GONE);
		msgAct = "activity";
		
		// The empty label follows the activity list's size on this tab.
		if(activityItems.size() > 0){
			
			ismsgActBlankView.setVisibility(View.GONE);
		} else{
			
			ismsgActBlankView.setVisibility(View.VISIBLE);
			ismsgActBlankView.setText("No Activity");
		}
	}
	
	/**************************************
	 * 
	 * BACK CLICK BUTTON HANDLE
	 * 
	 **************************************/

	@Override
	public void onBackPressed() {
		telnoroMsgView.setText("Chat");
		// Inside the new-message panel, back returns to the chat lists. Otherwise it switches the
		// host to tab index 3 instead of leaving the activity.
		if (isUserWindow) {
			backPressed();
		}
		else{
			TabAct.tabHost.setCurrentTab(3);
		}
	}
	
	public void hideKeyboard() {
		// The keyboard is hidden using searchUserField's window token, and the cursor is hidden
		// too, matching the touch listener that shows it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchUserField.getWindowToken(), 0);
		searchUserField.setCursorVisible(false);
	}
	
	/**
	 * Resets the search panel and flags, then calls activityClick, so after this method the
	 * activity tab is always the one selected, whatever msgAct was before.
	 */
	void backPressed() {
		
			isUserWindow = false;
			isSearch = false;
			telnoroMsgView.setText("Chat");
			newMsgBtn.setVisibility(View.GONE);
			search_loc_lay.setVisibility(View.VISIBLE);
			if(msgAct.equals("activity")){
				acticityList.setVisibility(View.VISIBLE);
			} else{
				messageList.setVisibility(View.VISIBLE);
			}
			searchUserField.setText("");
			searchUserList.clear();
			backChatLay.setVisibility(View.GONE);
			create_newMsg_lay.setVisibility(View.GONE);
			userListNewMsg.setVisibility(View.GONE);
			
			if(activityItems.size() > 0){
				
				ismsgActBlankView.setVisibility(View.GONE);
			} else{
				ismsgActBlankView.setVisibility(View.VISIBLE);
				ismsgActBlankView.setText("No Activity");
			}
			
			activityClick();
	}
		
		/**************************************
		 * 
		 * POST SUCCESS RESPONSE HANDLE
		 * 
		 **************************************/
		
		@Override
		public void onPostSuccess(String result, int tag, boolean isJSONArray) {

			
			try {
				// The reply is parsed into the shared Globally.obj. "status" is compared as the
				// string "true".
				Globally.obj = new JSONObject(result);
				
				if(Globally.obj.getString("status").equals("true")){
					
					String message = Globally.obj.getString("Message");
					
					// All three requests use tag 100, so the reply's Message text is the only way
					// to tell which request it answers.
					if(message.equalsIgnoreCase("user activity and messages received successfully")){
						
						// After a chat opened from search, the activity parse is skipped and only
						// the messages are rebuilt. The flag is cleared afterwards.
						if(!isNewUser){
						
						Globally.USER_POST_ARRAY = (JSONArray) Globally.obj.get("user_activities");
						
						
						// On the first reply activityCount is still 0, so every entry is appended
						// in array order.
						if(firstAct){
							
							firstAct = false;
							
						// In this first pass the loop bound is the full array length, because
						// activityCount is 0.
						for (int i = 0; i < Globally.USER_POST_ARRAY.length()-activityCount; i++) {
							
							// The blank label is hidden as soon as any activity entry is parsed.
							ismsgActBlankView.setVisibility(View.GONE);
							Globally.USER_POST_JSON = (JSONObject) Globally.USER_POST_ARRAY.get(i);
							// Known activity types are mapped to the display text the click
							// listener matches. Unknown types keep the raw "activity" value.
							if(Globally.USER_POST_JSON.getString("activity").equalsIgnoreCase("like")){
								activityData = new ActivityMsgGetSet(Globally.USER_POST_JSON.getString("user_id"),
										Globally.USER_POST_JSON.getString("post_id"), Globally.USER_POST_JSON.getString("first_name") + " "+
												Globally.USER_POST_JSON.getString("last_name"), "Liked your telnoro" ,"",Globally.USER_POST_JSON.getString("image"));
							} else if(Globally.USER_POST_JSON.getString("activity").equalsIgnoreCase("comment")){
								activityData = new ActivityMsgGetSet(Globally.USER_POST_JSON.getString("user_id"),
										Globally.USER_POST_JSON.getString("post_id"), Globally.USER_POST_JSON.getString("first_name") + " "+
												Globally.USER_POST_JSON.getString("last_name"), "Commented on your telnoro" ,"",Globally.USER_POST_JSON.getString("image"));
							} else if(Globally.USER_POST_JSON.getString("activity").equalsIgnoreCase("following")){
								activityData = new ActivityMsgGetSet(Globally.USER_POST_JSON.getString("user_id"),
										Globally.USER_POST_JSON.getString("post_id"), Globally.USER_POST_JSON.getString("first_name") + " "+
												Globally.USER_POST_JSON.getString("last_name"), "Started following you" ,"",Globally.USER_POST_JSON.getString("image"));
							}else {
								activityData = new ActivityMsgGetSet(Globally.USER_POST_JSON.getString("user_id"),
										Globally.USER_POST_JSON.getString("post_id"), Globally.USER_POST_JSON.getString("first_name") + " "+
												Globally.USER_POST_JSON.getString("last_name"), Globally.USER_POST_JSON.getString("activity") ,"",Globally.USER_POST_JSON.getString("image"));
							}
							activityItems.add(activityData);
						}
						} else{
							
					    // On later replies only the first (length − activityCount) entries are
					    // taken and inserted at the same indices. For example, with 5 entries
					    // before and 8 now, entries 0–2 go in at positions 0–2, ahead of the old
					    // ones. If the array shrank, the bound is negative and nothing is added.
					    for (int i = 0; i < Globally.USER_POST_ARRAY.length()-activityCount; i++) {
								
							    ismsgActBlankView.setVisibility(View.GONE);
								Globally.USER_POST_JSON = (JSONObject) Globally.USER_POST_ARRAY.get(i);
								if(Globally.USER_POST_JSON.getString("activity").equalsIgnoreCase("like")){
									activityData = new ActivityMsgGetSet(Globally.USER_POST_JSON.getString("user_id"),
											Globally.USER_POST_JSON.getString("post_id"), Globally.USER_POST_JSON.getString("first_name") + " "+
													Globally.USER_POST_JSON.getString("last_name"), "Liked your telnoro" ,"",Globally.USER_POST_JSON.getString("image"));
								} else if(Globally.USER_POST_JSON.getString("activity").equalsIgnoreCase("comment")){
									activityData = new ActivityMsgGetSet(Globally.USER_POST_JSON.getString("user_id"),
											Globally.USER_POST_JSON.getString("post_id"), Globally.USER_POST_JSON.getString("first_name") + " "+
													Globally.USER_POST_JSON.getString("last_name"), "Commented on your telnoro" ,"",Globally.USER_POST_JSON.getString("image"));
								} else if(Globally.USER_POST_JSON.getString("activity").equalsIgnoreCase("following")){
									activityData = new ActivityMsgGetSet(Globally.USER_POST_JSON.getString("user_id"),
											Globally.USER_POST_JSON.getString("post_id"), Globally.USER_POST_JSON.getString("first_name") + " "+
													Globally.USER_POST_JSON.getString("last_name"), "Started following you" ,"",Globally.USER_POST_JSON.getString("image"));
								}else {
									activityData = new ActivityMsgGetSet(Globally.USER_POST_JSON.getString("user_id"),
											Globally.USER_POST_JSON.getString("post_id"), Globally.USER_POST_JSON.getString("first_name") + " "+
													Globally.USER_POST_JSON.getString("last_name"), Globally.USER_POST_JSON.getString("activity") ,"",Globally.USER_POST_JSON.getString("image"));
								}
								activityItems.add(i, activityData);
							}
						}
						
						// The activity adapter is recreated only when there is something to show.
						if(activityItems.size() > 0){
							
							activityAdapter = new ActivityAdapter(ChatActivity.this, activityItems);
							acticityList.setAdapter(activityAdapter);	
						}
							
						// The new array length becomes the baseline for the next reply's count of
						// new entries.
						activityCount = Globally.USER_POST_ARRAY.length();
					}
						
						// Cleared here, so only one reply after a search-initiated chat skips the
						// activity parse.
						isNewUser = false;
						
						Globally.MESSAGE_ARRAY = (JSONArray) Globally.obj.get("user_messages");
						
						// Messages are rebuilt in full each time rather than merged. The adapter
						// is replaced when the new list has entries, and told when it emptied.
						messageItems.clear();
						for (int j = 0; j < Globally.MESSAGE_ARRAY.length(); j++) {
							
							Globally.MSG_JSON = (JSONObject) Globally.MESSAGE_ARRAY.get(j);
							// The conversation's "id" fills the user-id slot, which the click
							// handlers send as frnd_uid and the delete request sends as friend_id.
							// The post-id slot is left empty.
							messageData = new ActivityMsgGetSet(Globally.MSG_JSON.getString("id"),""
														, Globally.MSG_JSON.getString("first_name")+" "+Globally.MSG_JSON.getString("last_name")
														, Globally.MSG_JSON.getString("message")
														, Globally.MSG_JSON.getString("date_created"), Globally.MSG_JSON.getString("image"));
							
							
							messageItems.add(messageData);
							
						}
						if(messageItems.size() > 0){
							
							messageAdapter = new MessageAdapter(ChatActivity.this, messageItems);
							messageList.setAdapter(messageAdapter);	
						} else if(messageAdapter != null){
							messageAdapter.notifyDataSetChanged();
						}
						
					} else if(message.equalsIgnoreCase("search user successfully")){
						
						 

							// Search results replace any previous ones. An entry whose id equals
							// the stored "user_id" is left out, so the user cannot pick their own
							// account.
							Globally.USER_COMMENTS_ARRAY = (JSONArray) Globally.obj.get("data");
							searchUserList.clear();

							
							for (int i = 0; i < Globally.USER_COMMENTS_ARRAY.length(); i++) {

								Globally.PROFILE_JSON = (JSONObject) Globally.USER_COMMENTS_ARRAY.get(i);
								
								if(!Globally.PROFILE_JSON.getString("id").equals(Globally.getUserID("user_id",ChatActivity.this))){
									
									searchUserForMsg = new ActivityMsgGetSet(Globally.PROFILE_JSON.getString("id"),""
											, Globally.PROFILE_JSON.getString("first_name")+" "+Globally.PROFILE_JSON.getString("last_name")
											, ""
											, Globally.PROFILE_JSON.getString("date_created"), Globally.PROFILE_JSON.getString("image"));
									searchUserList.add(searchUserForMsg);

								}
							    
							}
							
							
							// A new adapter is set even for an empty result, so earlier results
							// disappear from view.
							searchAdapter = new MessageAdapter(ChatActivity.this, searchUserList);
							userListNewMsg.setAdapter(searchAdapter);	
					} else if(message.equals("Conversation deleted Successfully!")){
								
						Globally.showMessage(ChatActivity.this, "Conversation deleted successfully");
						// Removes the entry at messagePos, the index saved when the conversation
						// was long-pressed.
						messageItems.remove(messagePos);
						if(messageItems.size() > 0){
							
							messageAdapter = new MessageAdapter(ChatActivity.this, messageItems);
							messageList.setAdapter(messageAdapter);	
						}
						messageAdapter.notifyDataSetChanged();
					}
			} else{
				
				// Of the failure replies, only "search failed" shows a message. The blank label is
				// then set from the activity list.
				if(Globally.obj.getString("Message").equalsIgnoreCase("search failed")){
					Globally.showMessage(ChatActivity.this, "Searching failed");
				
				}
				
				
				if(activityItems.size() > 0){
					
					ismsgActBlankView.setVisibility(View.GONE);
				} else{
					ismsgActBlankView.setVisibility(View.VISIBLE);
					ismsgActBlankView.setText("No Activity");
				}
			}

	}catch (Exception e) {
		e.printStackTrace();
	}
		}
		
		/**************************************
		 * 
		 * POST ERROR RESPONSE HANDLE
		 * 
		 **************************************/

		@Override
		public void onPostError(int errorCode, int tag) {


		}
		
		/**************************************
		 * 
		 * USER ACTIVITY AND MESSAGE REQUEST 
		 * 
		 **************************************/
			void GET_ACTIVITY_MESSAGE(boolean showProgress){
				
				// Globally.param is a shared static list, replaced for each request and handed to
				// MainAsyncTask when the task is built.
				Globally.param = new ArrayList<>();
				
				Globally.param.add(new BasicNameValuePair("user_id", Globally.getUserName("user_id",ChatActivity.this)));
				// The user id goes to the activities-and-messages endpoint with tag 100.
				// showProgress is passed through to the task.
				new MainAsyncTask(this,Globally.USER_ACTIVITIES_MESSAGE, 100,this, Globally.JSON,showProgress,Globally.param, "Loading ...").execute();
			}
			
			/**************************************
			 * 
			 * SEARCH USER REQUEST 
			 * 
			 **************************************/
			
			void searchUser(){
				
				hideKeyboard();
				
				Globally.param = new ArrayList<>();
				
				// The search text is sent under the key "title"; callers have already checked that
				// it is not empty.
				Globally.param.add(new BasicNameValuePair("title", searchUserField.getText().toString()));
				
				new MainAsyncTask(this,Globally.SEARCH_USER, 100,this, Globally.JSON,true,Globally.param, "Loading ...").execute();
			}
			
			/**************************************
			 * 
			 * DELETE CONVERSATION REQUEST 
			 * 
			 **************************************/
			
			void deleteConersation(){
				
				Globally.param = new ArrayList<>();
				
				// friendId comes from the long-pressed conversation. The reply is handled by the
				// "Conversation deleted Successfully!" branch.
				Globally.param.add(new BasicNameValuePair("user_id", Globally.getUserName("user_id",ChatActivity.this)));
				Globally.param.add(new BasicNameValuePair("friend_id", friendId));
				
				new MainAsyncTask(this,Globally.DELETE_CONVERSATION, 100,this, Globally.JSON,true,Globally.param, "Loading ...").execute();
			}
	
			/**************************************
			  * 
			  * DELETE CONVERSATION ALERT
			  * 
			  **************************************/
			 
			 void deleteConversationAlert(Context context, String title, String subTitle){
				
					
				 
		     	   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		     	  
		     		alertDialogBuilder.setTitle(title);
		     		
		     		// The dialog cannot be cancelled by touching outside it or pressing back. Yes
		     		// sends the delete only when the cached connection flag is true; otherwise it
		     		// shows the internet message.
		     		alertDialogBuilder.setMessage(subTitle).setCancelable(false).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
		     			public void onClick(DialogInterface dialog, int id) {
		     			    
		     				if(Globally.checkConnection){
		     					
		     					deleteConersation();
		     					dialog.dismiss();
		     					
		     				} else{
		     					Globally.showMessage(ChatActivity.this,Globally.INTERNET_MSG);
		     				}
		     				
		     			}
		     		  }).setNegativeButton("No",
		     			new DialogInterface.OnClickListener() {
		     			public void onClick(DialogInterface dialog, int id) {
		     				// No leaves the conversation list unchanged and sends no request.
		     				dialog.cancel();
		     			}
		     		});

		          AlertDialog alertDialog = alertDialogBuilder.create();

		          alertDialog.show();
				
			}
}
