/*
 * Shows the conversation with one friend, whose id and name arrive as the "frnd_uid" and "uname"
 * intent extras, and lets the user post new messages. onResume requests the chat list,
 * onPostSuccess appends only the entries beyond those already shown, and a confirmed send triggers
 * another fetch so the new message appears. The request parameters, the friend id and an activity
 * flag live in static Globally fields shared with other code. Both requests use tag 100, so the
 * response's Message text, not the tag, decides how a result is handled.
 */
package com.telnoro.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnoro.app.adapter.ChatAdapter;
import com.telnoro.app.adapter.ChatGetterSetter;
import com.telnoro.app.globalFiles.Globally;
import com.telnoro.app.jsonParser.MainAsynListener;
import com.telnoro.app.jsonParser.MainAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserChatMsgActivity extends Activity implements
		MainAsynListener<String> {

	RelativeLayout backChatLay;
	EditText sendField;
	Button sendButton;
	TextView telnoroUserView;
	/**
	 * Stays 0 in this class, so the watcher's first branch covers only an empty field.
	 */
	int charLength = 0;
	List<ChatGetterSetter> chatList = new ArrayList<ChatGetterSetter>();
	ChatAdapter chatAdapter;
	ListView chatListView;
	ChatGetterSetter chatData;
	String friendName = "", chatMessage = "";

	/**
	 * Number of server messages already copied into chatList; the next fetch starts copying from
	 * this index.
	 */
	int previousCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.act_user_message_chat);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set on every start and cleared only in onDestroy, so it stays true while the activity is
		// stopped in the background.
		Globally.IS_ACTIVITY = true;
	}

	void initView() {

		sendField = (EditText) findViewById(R.id.sendField);
		sendButton = (Button) findViewById(R.id.sendButton);
		chatListView = (ListView) findViewById(R.id.chatListView);
		backChatLay = (RelativeLayout) findViewById(R.id.backChatLay);
		telnoroUserView = (TextView) findViewById(R.id.telnoroUserView);

		backChatLay.setBackgroundResource(R.drawable.login_btn_hover);
		// The send button starts disabled, and only the text watcher below enables it.
		sendButton.setBackgroundResource(R.drawable.send_disable);
		sendButton.setEnabled(false);
		// Connectivity is sampled here and again in onResume; the send click relies on whichever
		// result was stored last rather than checking again.
		Globally.checkConnection = Globally
				.isInternetOn(getApplicationContext());

		Globally.USER_ID = Globally.getUserName("user_id",
				UserChatMsgActivity.this);

		Globally.intent = getIntent();
		Globally.friendID = Globally.intent.getStringExtra("frnd_uid");
		friendName = Globally.intent.getStringExtra("uname");
		telnoroUserView.setText(friendName);
		hideKeyboard();

		sendField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field disables sending; otherwise sending is enabled only when trimmed
				// text remains, so a field of three blanks keeps the button off.
				if (charLength == s.length()) {
					sendButton.setBackgroundResource(R.drawable.send_disable);
					sendButton.setEnabled(false);
				} else {
					if (sendField.getText().toString().trim().length() > 0) {
						sendButton.setBackgroundResource(R.drawable.send_btn_hover);
						sendButton.setEnabled(true);
					} else {
						sendButton.setBackgroundResource(R.drawable.send_disable);
						sendButton.setEnabled(false);
					}
				}
			}
		});

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Globally.checkConnection) {
					// The trimmed text is sent and the field is cleared at once, without waiting
					// for the reply; clearing reruns the watcher, which disables the button again.
					chatMessage = sendField.getText().toString().trim();
					Globally.NOTIFICATION_TYPE = "message";
					postChat(chatMessage);
					sendField.setText("");

				} else {
					Globally.showMessage(getApplicationContext(),
							Globally.INTERNET_MSG);
				}
			}
		});
	}

	public void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.backChatLay:
			hideKeyboard();
			finish();
			break;
		default:
			break;
		}
	}

	// Refresh data when come in live
	@Override
	protected void onResume() {
		super.onResume();
		Globally.checkConnection = Globally
				.isInternetOn(getApplicationContext());
		// Clears the shared msgId and PUSH_ID each time the chat comes to the front, then reloads
		// the conversation when online.
		Globally.msgId = "";
		Globally.PUSH_ID = "";
		if (Globally.checkConnection) {

			getChat();
		} else {
			Globally.showMessage(UserChatMsgActivity.this, Globally.INTERNET_MSG);
		}
	}

	// Override back button
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The keyboard is hidden after the default back handling has run.
		hideKeyboard();
		finish();
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(sendField.getWindowToken(), 0);
	}

	@Override
	public void onPostSuccess(String result, int tag, boolean isJSONArray) {
		try {
			Globally.obj = new JSONObject(result);
			// A status other than "true", or a reply that fails to parse, is dropped, leaving only
			// the printed stack trace.
			if (Globally.obj.getString("status").equals("true")) {

				String message = Globally.obj.getString("Message");
				if (message.equalsIgnoreCase("user chat successfully received")) {

					JSONArray USER_CHAT_ARRAY = (JSONArray) Globally.obj
							.get("data");
					// Only messages after the ones already shown are added
					for (int i = previousCount; i < USER_CHAT_ARRAY.length(); i++) {
						JSONObject CHAT_JSON = (JSONObject) USER_CHAT_ARRAY.get(i);
						chatData = new ChatGetterSetter(CHAT_JSON
								.getString("sender_id"), CHAT_JSON
								.getString("sender_first_name")
								+ " "
								+ CHAT_JSON.getString("sender_last_name"),
								CHAT_JSON.getString("message"), CHAT_JSON
										.getString("message_date"));
						chatList.add(chatData);
					}
					// A new adapter over the whole of chatList is set on every successful fetch,
					// which rebuilds the list view.
					chatAdapter = new ChatAdapter(UserChatMsgActivity.this,
							chatList);
					chatListView.setAdapter(chatAdapter);

					// An empty array leaves the count unchanged, so the next fetch still skips the
					// messages already shown.
					if (USER_CHAT_ARRAY.length() > 0) {
						previousCount = USER_CHAT_ARRAY.length();
					}
				} else if (message.equalsIgnoreCase("Message sent successfully")) {
					// A confirmed send triggers a refetch, and the branch above then appends the
					// new entries.
					getChat();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Errors are ignored, and the list keeps whatever it already shows.
	 */
	@Override
	public void onPostError(int errorCode, int tag) {

	}

	void getChat() {
		// Each call replaces the shared Globally.param list before handing it to the task.
		Globally.param = new ArrayList<NameValuePair>();
		Globally.param.add(new BasicNameValuePair("user_id", Globally
				.getUserName("user_id", UserChatMsgActivity.this)));
		// The fetch sends the friend id as "fid", while postChat sends it as "friend_id".
		Globally.param.add(new BasicNameValuePair("fid", Globally.friendID));

		new MainAsyncTask(UserChatMsgActivity.this, Globally.GET_CHAT, 100,
				UserChatMsgActivity.this, Globally.JSON, false, Globally.param,
				"Loading ...").execute();
	}

	/**
	 * Called only from the send button, with the trimmed text the watcher allowed.
	 */
	void postChat(String chat) {
		Globally.param = new ArrayList<NameValuePair>();
		Globally.param.add(new BasicNameValuePair("user_id", Globally
				.getUserName("user_id", UserChatMsgActivity.this)));
		Globally.param.add(new BasicNameValuePair("friend_id",
				Globally.friendID));
		Globally.param.add(new BasicNameValuePair("message", chat));

		new MainAsyncTask(UserChatMsgActivity.this, Globally.POST_CHAT, 100,
				UserChatMsgActivity.this, Globally.JSON, false, Globally.param,
				"Loading ...").execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These shared values are cleared on destroy rather than on stop, so they stay set while
		// the chat is in the background.
		Globally.IS_ACTIVITY = false;
		Globally.friendID = "";
	}
}
