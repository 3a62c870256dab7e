/*
 * Robolectric tests for the chat tab (ChatActivity inside TabAct) and the conversation screen
 * (UserChatMsgActivity), run against data seeded through TestHost.post. setUp signs in a fresh
 * user. Each test seeds likes, comments, follows or chat messages, opens a screen, and waits with
 * TestHost.waitFor for the adapters that load asynchronously before reading rows back through
 * texts and bubbles. After a row tap, open reads the intent the shadow recorded and builds the
 * target from it, so screens start with the same extras the app gives them. Other tests cover
 * deleting by long press, row recycling in lists, empty and failing searches, and having no
 * network.
 */
package com.telnoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnoro.app.adapter.ActivityAdapter;
import com.telnoro.app.adapter.ActivityMsgGetSet;
import com.telnoro.app.adapter.FolloerGetterSetter;
import com.telnoro.app.adapter.FollowerFollowingAdapter;
import com.telnoro.app.adapter.MessageAdapter;
import com.telnoro.app.adapter.SearchUserAdapter;
import com.telnoro.app.adapter.UserWallAdapter;
import com.telnoro.app.adapter.UserWallGetSetData;
import com.telnoro.app.globalFiles.Globally;

import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The chat tab's jobs (activity feed, inbox, new conversation, delete) and the conversation screen's. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.PassTabActivity.class, TabHostShadows.PassTabHost.class,
		TabHostShadows.PassTabSpec.class, TabHostShadows.HostActivityManager.class })
public class ChatJobsTest {
	Context app = RuntimeEnvironment.getApplication();
	// The user signed in before each test; tests that call signIn with someone else replace it.
	JSONObject me;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		me = TestHost.newUser("Mia");
		// Sign-in happens before any screen is built, so chatTab and conversation act as Mia
		// unless a test signs in again.
		TestHost.signIn(app, me);
	}

	/** The chat tab inside TabAct, as a "chat" start of TabAct opens it. */
	private ChatActivity chatTab() {
		// The "tab" extra picks the tab TabAct shows. setup() runs the lifecycle, so the local
		// activity manager holds ChatActivity as its current activity.
		TabAct tabs = Robolectric.buildActivity(TabAct.class, new Intent(app, TabAct.class).putExtra("tab", "chat"))
				.setup().get();
		return (ChatActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** The text of view id in every row of the list. */
	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// getView with a null convertView inflates a fresh row for each position, so rows are read
		// regardless of what the ListView has laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Taps the row and builds the screen it asked for from the intent it recorded. */
	private static <T extends Activity> T open(Activity from, ListView list, int row, Class<T> type) {
		// A click at this position with a null view and id 0 is enough to fire the list's
		// OnItemClickListener.
		list.performItemClick(null, row, 0);
		// Takes the intent recorded when the row's listener started an activity. If none was
		// started this is null and the next line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Building from the recorded intent gives the new screen exactly the extras that the row
		// set.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private UserChatMsgActivity conversation(JSONObject with) throws Exception {
		// uname is the first name plus " Tester", the display form of users made by newUser.
		Intent intent = new Intent(app, UserChatMsgActivity.class).putExtra("frnd_uid", id(with)).putExtra("uname",
				with.getString("first_name") + " Tester");
		return Robolectric.buildActivity(UserChatMsgActivity.class, intent).setup().get();
	}

	private static String id(JSONObject user) throws Exception {
		return user.getString("id");
	}

	private static void say(JSONObject from, JSONObject to, String message) throws Exception {
		// Seeds one message from one user to another. Calls run in order, so the order of seeding
		// is the order of the messages.
		TestHost.post("post_chat", "user_id", id(from), "friend_id", id(to), "message", message);
	}

	private static void longPressYes(ListView list, int row) {
		// Calls the long-click listener directly with a null view; only the row position matters
		// to it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure you want to delete this conversation ?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the dialog click's handling finish before the caller makes
		// its checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row i's own (mine) and friend's blocks as "mine:text" / "friend:name:text". */
	private static List<String> bubbles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row shows one block only: for a message from the signed-in user the own block is
			// visible, and the next line checks that the friend block is then hidden.
			boolean mine = row.findViewById(R.id.userChatLay).getVisibility() == View.VISIBLE;
			assertEquals(mine, row.findViewById(R.id.friendChatLay).getVisibility() != View.VISIBLE);
			out.add(mine ? "mine:" + ((TextView) row.findViewById(R.id.userMsgView)).getText()
					: "friend:" + ((TextView) row.findViewById(R.id.friendNameView)).getText() + ":"
							+ ((TextView) row.findViewById(R.id.friendMsgView)).getText());
		}
		return out;
	}

	@Test
	public void activityFeedListsOthersActionsAndOpensThem() throws Exception {
		JSONObject ben = TestHost.newUser("Ben"), cid = TestHost.newUser("Cid"), dot = TestHost.newUser("Dot");
		// The flyer belongs to Mia, so Ben's like and Cid's comment below are actions on her
		// telnoro.
		String flyer = TestHost.addFlyer(id(me), "London", 51.5, -0.12, "Street fair");
		TestHost.post("image_like_unlike", "user_id", id(ben), "post_id", flyer, "status", "1");
		TestHost.post("add_comments", "user_id", id(cid), "telnoro_id", flyer, "comment", "Nice");
		TestHost.post("add_followers", "uid", id(dot), "fid", id(me), "status", "1");
		ChatActivity chat = chatTab();
		TestHost.waitFor(() -> chat.acticityList.getAdapter() != null);
		// The newest action comes first: Dot's follow was posted last and is row 0, and Ben's like
		// is row 2.
		assertEquals(Arrays.asList("Dot Tester", "Cid Tester", "Ben Tester"), texts(chat.acticityList, R.id.userViewAct));
		assertEquals(Arrays.asList("Started following you", "Commented on your telnoro", "Liked your telnoro"),
				texts(chat.acticityList, R.id.actDescView));
		assertEquals(View.GONE, chat.ismsgActBlankView.getVisibility());

		// Rows 1 and 2 (comment and like) open that flyer's detail. Row 0, the follow, opens Dot's
		// profile below.
		for (int row = 1; row < 3; row++) {
			SearchPictureDetail detail = open(chat, chat.acticityList, row, SearchPictureDetail.class);
			assertEquals(flyer, detail.getIntent().getStringExtra("flyerId"));
			// The flyer's description loads asynchronously, so the test waits for it.
			TestHost.waitFor(() -> detail.descSearchField.getText().toString().equals("Street fair"));
		}
		UserProfileDetailActivity profile = open(chat, chat.acticityList, 0, UserProfileDetailActivity.class);
		TestHost.waitFor(() -> profile.userNameView.getText().toString().equals("Dot Tester"));
	}

	@Test
	public void inboxHasOneRowPerConversationAndOpensIt() throws Exception {
		JSONObject ben = TestHost.newUser("Ben"), cid = TestHost.newUser("Cid");
		// Three messages in two conversations; Ben's conversation ends with Mia's reply.
		say(ben, me, "Hi Mia");
		say(me, ben, "Hi Ben");
		say(cid, me, "Yo");
		ChatActivity chat = chatTab();
		TestHost.waitFor(() -> chat.messageList.getAdapter() != null);
		// The activity feed is shown first. Mia has no activities, so the blank view shows "No
		// Activity".
		assertEquals("No Activity", chat.ismsgActBlankView.getText().toString());
		assertEquals(View.VISIBLE, chat.ismsgActBlankView.getVisibility());

		// Switches to the inbox, which hides the blank view because there are conversations.
		chat.findViewById(R.id.messageButton).performClick();
		assertEquals(View.VISIBLE, chat.messageList.getVisibility());
		assertEquals(View.GONE, chat.ismsgActBlankView.getVisibility());
		// One row per friend, newest conversation first, each showing the conversation's last
		// message; for Ben that is Mia's own "Hi Ben".
		assertEquals(Arrays.asList("Cid Tester", "Ben Tester"), texts(chat.messageList, R.id.userViewMsg));
		assertEquals(Arrays.asList("Yo", "Hi Ben"), texts(chat.messageList, R.id.msgDescView));
		// Element 1 of the Mia–Ben chat is the later of its two messages. Its message_date must be
		// the time shown on Ben's row.
		String date = TestHost.post("get_chat", "user_id", id(me), "fid", id(ben)).getJSONArray("data")
				.getJSONObject(1).getString("message_date");
		assertEquals(date, texts(chat.messageList, R.id.timeView).get(1));

		UserChatMsgActivity talk = open(chat, chat.messageList, 1, UserChatMsgActivity.class);
		assertEquals("Ben Tester", talk.telnoroUserView.getText().toString());
		// Opening Ben's row loads the whole conversation, both messages.
		TestHost.waitFor(() -> talk.chatListView.getAdapter() != null && talk.chatListView.getCount() == 2);
	}

	@Test
	public void newConversationFindsOtherUsersByName() throws Exception {
		// A unique name means the search matches only users made here. self and other share it,
		// yet one row comes back, so the signed-in user is left out of the results.
		String name = TestHost.unique("Quin");
		JSONObject self = TestHost.newUser(name), other = TestHost.newUser(name), zed = TestHost.newUser(TestHost.unique("Zed"));
		TestHost.signIn(app, self);
		ChatActivity chat = chatTab();
		chat.findViewById(R.id.newMsgLay).performClick();
		assertEquals("New Message", chat.telnoroMsgView.getText().toString());
		assertEquals(View.VISIBLE, chat.create_newMsg_lay.getVisibility());

		chat.searchUserField.setText(name);
		chat.findViewById(R.id.searchUser).performClick();
		TestHost.waitFor(() -> chat.userListNewMsg.getAdapter() != null);
		assertEquals(Arrays.asList(name + " Tester"), texts(chat.userListNewMsg, R.id.userViewMsg));
		chat.searchUserField.setText(zed.getString("first_name"));
		// The keyboard's search action runs the same search as the button.
		chat.searchUserField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestHost.waitFor(() -> texts(chat.userListNewMsg, R.id.userViewMsg).contains(zed.getString("first_name") + " Tester"));
		// A second search replaces the earlier results rather than adding to them.
		assertEquals(1, chat.userListNewMsg.getAdapter().getCount());

		UserChatMsgActivity talk = open(chat, chat.userListNewMsg, 0, UserChatMsgActivity.class);
		assertEquals(id(zed), talk.getIntent().getStringExtra("frnd_uid"));
		assertEquals(zed.getString("first_name") + " Tester", talk.telnoroUserView.getText().toString());
		TestHost.waitFor(() -> talk.chatListView.getAdapter() != null);
		// Nothing has been said to Zed yet, so the new conversation has no rows.
		assertEquals(0, talk.chatListView.getCount());
	}

	@Test
	public void conversationShowsMessagesInOrderOwnApart() throws Exception {
		JSONObject ben = TestHost.newUser("Ben");
		say(ben, me, "One");
		say(me, ben, "Two");
		say(ben, me, "Three");
		UserChatMsgActivity talk = conversation(ben);
		assertEquals("Ben Tester", talk.telnoroUserView.getText().toString());
		TestHost.waitFor(() -> talk.chatListView.getAdapter() != null);
		// Messages appear in the order they were posted, and Ben's rows carry his name.
		assertEquals(Arrays.asList("friend:Ben Tester:One", "mine:Two", "friend:Ben Tester:Three"), bubbles(talk.chatListView));
	}

	@Test
	public void sentMessageReachesBothSidesOfTheConversation() throws Exception {
		JSONObject ben = TestHost.newUser("Ben");
		say(ben, me, "Hi Mia");
		ChatActivity chat = chatTab();
		TestHost.waitFor(() -> chat.messageList.getAdapter() != null);
		UserChatMsgActivity talk = conversation(ben);
		TestHost.waitFor(() -> talk.chatListView.getAdapter() != null);
		// Send stays disabled for an empty field and for one holding only spaces. It is enabled
		// once there is other text.
		assertFalse(talk.sendButton.isEnabled());
		talk.sendField.setText("   ");
		assertFalse(talk.sendButton.isEnabled());
		talk.sendField.setText(" Hi Ben ");
		assertTrue(talk.sendButton.isEnabled());
		talk.sendButton.performClick();
		// Sending clears the field, which disables the button again.
		assertEquals("", talk.sendField.getText().toString());
		assertFalse(talk.sendButton.isEnabled());
		TestHost.waitFor(() -> talk.chatListView.getCount() == 2);
		// The text is shown trimmed: " Hi Ben " appears as "Hi Ben".
		assertEquals(Arrays.asList("friend:Ben Tester:Hi Mia", "mine:Hi Ben"), bubbles(talk.chatListView));

		// Back in the chat tab, the inbox is shown with the new last message.
		talk.findViewById(R.id.backChatLay).performClick();
		assertTrue(talk.isFinishing());
		// Resuming the chat tab reloads the inbox, which now shows the sent message as Ben's last
		// message.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(chat);
		TestHost.waitFor(() -> texts(chat.messageList, R.id.msgDescView).equals(Arrays.asList("Hi Ben")));
		assertEquals(View.VISIBLE, chat.messageList.getVisibility());

		// From Ben's side, his newest inbox row is the conversation with Mia, and its last message
		// is the one just sent.
		JSONObject bens = TestHost.post("user_activities_message", "user_id", id(ben)).getJSONArray("user_messages")
				.getJSONObject(0);
		assertEquals(id(me), bens.getString("id"));
		assertEquals("Hi Ben", bens.getString("message"));
		// Signed in as Ben, the same conversation swaps sides: his message is his own and Mia's
		// reply shows her name.
		TestHost.signIn(app, ben);
		UserChatMsgActivity bensTalk = conversation(me);
		TestHost.waitFor(() -> bensTalk.chatListView.getAdapter() != null);
		assertEquals(Arrays.asList("mine:Hi Mia", "friend:Mia Tester:Hi Ben"), bubbles(bensTalk.chatListView));
	}

	@Test
	public void longPressAndYesDeletesTheConversation() throws Exception {
		JSONObject ben = TestHost.newUser("Ben"), cid = TestHost.newUser("Cid");
		say(ben, me, "Hi Mia");
		say(cid, me, "Yo");
		ChatActivity chat = chatTab();
		TestHost.waitFor(() -> chat.messageList.getAdapter() != null);
		chat.findViewById(R.id.messageButton).performClick();

		// Row 1 is Ben, because Cid's newer conversation is row 0.
		chat.messageList.getOnItemLongClickListener().onItemLongClick(chat.messageList, null, 1, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Delete !", shadowOf(dialog).getTitle().toString());
		// "No" closes the dialog and keeps both rows.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(2, chat.messageList.getCount());

		longPressYes(chat.messageList, 1);
		TestHost.waitFor(() -> chat.messageList.getAdapter().getCount() == 1);
		assertEquals("Conversation deleted successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Cid Tester"), texts(chat.messageList, R.id.userViewMsg));
		// The server holds no messages between Mia and Ben any more, and only Cid's conversation
		// is left in her inbox.
		assertEquals(0, TestHost.post("get_chat", "user_id", id(me), "fid", id(ben)).getJSONArray("data").length());
		assertEquals(1, TestHost.post("user_activities_message", "user_id", id(me)).getJSONArray("user_messages").length());

		// A message to Cid, who then deletes the conversation: back in the inbox, none is left.
		UserChatMsgActivity talk = conversation(cid);
		TestHost.waitFor(() -> talk.chatListView.getAdapter() != null);
		talk.sendField.setText("Bye");
		talk.sendButton.performClick();
		TestHost.waitFor(() -> talk.chatListView.getCount() == 2);
		// Cid deletes the conversation from his side. After the resume Mia's inbox is empty as
		// well.
		TestHost.post("delete_conversation", "user_id", id(cid), "friend_id", id(me));
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(chat);
		TestHost.waitFor(() -> chat.messageList.getAdapter().getCount() == 0);
		// Moves the main looper 600 ms ahead so delayed main-thread work runs before the laid-out
		// children are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(0, chat.messageList.getChildCount());
	}

	@Test
	public void rowListsSetWhileEmptyThenGrownShowEachRowsOwnItem() {
		ChatActivity chat = chatTab();
		// Three adapters share this list, and every adapter is built while its list is still
		// empty.
		List<ActivityMsgGetSet> people = new ArrayList<ActivityMsgGetSet>();
		List<FolloerGetterSetter> follows = new ArrayList<FolloerGetterSetter>();
		BaseAdapter[] adapters = { new ActivityAdapter(chat, people), new MessageAdapter(chat, people),
				new SearchUserAdapter(chat, people), new FollowerFollowingAdapter(chat, follows),
				new UserWallAdapter(chat, new ArrayList<UserWallGetSetData>()) };
		// Four ids for five adapters, so the loop below checks only the first four.
		// UserWallAdapter is only built and attached to a list. SearchUserAdapter rows use the
		// userViewAct id.
		int[] names = { R.id.userViewAct, R.id.userViewMsg, R.id.userViewAct, R.id.foll_userView };
		ListView[] lists = new ListView[adapters.length];
		for (int i = 0; i < adapters.length; i++) {
			lists[i] = new ListView(chat);
			lists[i].setAdapter(adapters[i]);
		}
		// Thirty items each, far more than a 300 px high list can show at once.
		for (int i = 0; i < 30; i++) {
			people.add(new ActivityMsgGetSet("" + i, "", "Name " + i, "Text " + i, "", ""));
			follows.add(new FolloerGetterSetter("" + i, "Name " + i, "1", ""));
		}
		for (int a = 0; a < names.length; a++) {
			// The lists grew after being set, so each adapter is told before its rows are checked.
			adapters[a].notifyDataSetChanged();
			// Scrolls down to 12 and 29, then back to 3, so rows that left the screen are reused
			// for other positions.
			for (int row : new int[] { 0, 12, 29, 3 }) {
				lists[a].setSelection(row);
				// Exact 480x300 measuring and layout make the ListView create and bind its visible
				// children now.
				lists[a].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
				lists[a].layout(0, 0, 480, 300);
				for (int c = 0; c < lists[a].getChildCount(); c++) {
					// Child c sits at position first visible + c, so it must show "Name n" for
					// that position. With first visible 12, child 2 must read "Name 14".
					assertEquals("Name " + (lists[a].getFirstVisiblePosition() + c),
							((TextView) lists[a].getChildAt(c).findViewById(names[a])).getText().toString());
				}
			}
		}
	}

	@Test
	public void searchFieldChecksAndFailedSearch() throws Exception {
		String name = TestHost.unique("Solo");
		TestHost.signIn(app, TestHost.newUser(name));
		ChatActivity chat = chatTab();
		chat.findViewById(R.id.newMsgLay).performClick();
		// An empty field shows a toast instead of searching.
		chat.findViewById(R.id.searchUser).performClick();
		assertEquals("Enter username for search", ShadowToast.getTextOfLatestToast());
		// Clearing the toast proves the next one comes from the keyboard action.
		ShadowToast.reset();
		chat.searchUserField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Enter username for search", ShadowToast.getTextOfLatestToast());

		// "no" in front of a unique name matches nobody, so the search fails and no adapter is
		// set.
		chat.searchUserField.setText("no" + name);
		chat.findViewById(R.id.searchUser).performClick();
		TestHost.waitFor(() -> "Searching failed".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(chat.userListNewMsg.getAdapter());
	}

	@Test
	public void offlineChatShowsTheInternetMessageAndSendsNothing() throws Exception {
		JSONObject ben = TestHost.newUser("Ben");
		say(ben, me, "Hi Mia");
		ChatActivity chat = chatTab();
		TestHost.waitFor(() -> chat.messageList.getAdapter() != null);
		// With no active network the shadow connectivity manager reports the device offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Resuming while offline shows Globally.INTERNET_MSG instead of loading.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(chat);
		assertEquals(Globally.INTERNET_MSG, ShadowToast.getTextOfLatestToast());
		chat.findViewById(R.id.messageButton).performClick();
		ShadowToast.reset();
		// Confirming a delete while offline only shows the internet message.
		longPressYes(chat.messageList, 0);
		assertEquals(Globally.INTERNET_MSG, ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		UserChatMsgActivity talk = conversation(ben);
		// Opening a conversation offline shows the same message.
		assertEquals(Globally.INTERNET_MSG, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		talk.sendField.setText("Lost");
		talk.sendButton.performClick();
		assertEquals(Globally.INTERNET_MSG, ShadowToast.getTextOfLatestToast());
		// The server still holds only Ben's message, so the offline send sent nothing.
		assertEquals(1, TestHost.post("get_chat", "user_id", id(me), "fid", id(ben)).getJSONArray("data").length());
	}
}
