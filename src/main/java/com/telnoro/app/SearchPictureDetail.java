/*
 * Shows one post's detail screen: picture, owner, date, location, favourite count, description,
 * website link and its newest comments, with actions to favourite, flag, share, delete, comment
 * and zoom. Data comes first from the launching intent's extras when present, then from a detail
 * request whose JSON reply fills the same fields and views again. Every network call builds its
 * parameters in the shared Globally.param list and starts a MainAsyncTask with this activity as
 * listener. Replies come back through onPostSuccess, which tells them apart only by the reply's
 * Message text, or through onPostError. The comment popup is built once by initilizeCommentSection
 * and must exist before any reply or click uses its views.
 */
package com.telnoro.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnoro.app.adapter.CommentAdapter;
import com.telnoro.app.adapter.CommentsGetSet;
import com.telnoro.app.globalFiles.Globally;
import com.telnoro.app.globalFiles.ImageLoaderFlyer;
import com.telnoro.app.globalFiles.TouchImageView;
import com.telnoro.app.jsonParser.MainAsynListener;
import com.telnoro.app.jsonParser.MainAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network results as MainAsynListener callbacks; all requests pass the same tag, 100, so
 * the tag cannot tell replies apart.
 */
@SuppressLint("ResourceAsColor")
public class SearchPictureDetail extends Activity implements
		MainAsynListener<String> {
	/**
	 * Holds the item built most recently by SetComments; it is static, so it is shared by every
	 * instance of this activity.
	 */
	public static CommentsGetSet commentData;
	/**
	 * Holds the item built most recently from a comments reply; also static and shared.
	 */
	public static CommentsGetSet userCommentData;
	int layoutHeight = 110;
	/**
	 * Number of comments already taken from comments replies. Each reply is read from this index
	 * onward, so entries already in userCommentItems are not added twice.
	 */
	int listSize = 0;
	ImageView userProfileImage,  userFlyerImage, locationImageView,
			favImageView;
	String userImage = "", userName = "", userId = "", flyerId = "",
			flyerImage = "", flyerDate = "", flyerLoc = "", flyerCount = "",
			flyerDesc = "", flyerWebsite = "", comments = "";

	TouchImageView pinchZoomImage;
	String localImagePath = "", localTime = "", userStatus = "";
	Dialog commentDialog;
	JSONObject userCommentJson;
	EditText sendField;
	Button noCommentYet;
	RelativeLayout backBtn, shareBtn, deleteFlyerLay, ZoomLay, listLayout;
	File file;
	TextView addCommentView, noCommentsView;
	TextView descSearchField, webSiteView, userNameText,
			telnoroDetailView, commentSearchView, laocationView, dateView,
			favTatalView;
	TextView sendButton;
	ListView searchLvPopup, commentList;
	boolean isFav = false, isFlag = false, isImageOpen = false,
			isShare = false, isFirst = false;
	/**
	 * Newest comments from the detail reply, filled by SetComments.
	 */
	List<CommentsGetSet> commentItems = new ArrayList<CommentsGetSet>();
	/**
	 * Comments from the comments request, grown across replies; once filled, its adapter replaces
	 * the one built from commentItems in both lists.
	 */
	List<CommentsGetSet> userCommentItems = new ArrayList<CommentsGetSet>();

	CommentAdapter commentAdapter, userCommentAdapter;
	ScrollView searchDetailScroll;
	int favoriteCount;
	/**
	 * Fixed height of the inline comment list in pixels, derived from 250 dp in onCreate.
	 */
	float listViewHeight;
	ArrayList<String> commentsArrayList;
	ImageLoaderFlyer imageFlyer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_search_pic_detail);
		initView();
		// Converts 250 dp to pixels for the current screen density; on a density-2.0 screen this
		// gives 500 pixels. SetComments uses it as the list height.
		listViewHeight = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 250,
				getResources().getDisplayMetrics());

		// The comment list sits inside the page ScrollView. On touch down the ancestors are told
		// not to intercept, so a drag scrolls the list rather than the page, and on touch up the
		// page may scroll again. The event is still passed to the list itself, and returning true
		// keeps the rest of the gesture coming here.
		commentList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Disallow ScrollView to intercept touch events.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}

				// Handle ListView touch events.
				v.onTouchEvent(event);
				return true;
			}
		});

	}

	/**
	 * Looks up the views, reads the launch data, fills the screen and wires the click handlers. It
	 * runs once from onCreate, after setContentView.
	 */
	void initView() {
		backBtn = (RelativeLayout) findViewById(R.id.backSearchPicLay);
		shareBtn = (RelativeLayout) findViewById(R.id.shareSearchPicLay);
		listLayout = (RelativeLayout) findViewById(R.id.listLayout);
		ZoomLay = (RelativeLayout) findViewById(R.id.ZoomLay);
		deleteFlyerLay = (RelativeLayout) findViewById(R.id.deleteFlyerLay);
		searchDetailScroll = (ScrollView) findViewById(R.id.searchDetailScroll);
		descSearchField = (TextView) findViewById(R.id.descSearchField);
		addCommentView = (TextView) findViewById(R.id.addCommentView);
		webSiteView = (TextView) findViewById(R.id.websiteSearchView);
		userNameText = (TextView) findViewById(R.id.userNameText);
		telnoroDetailView = (TextView) findViewById(R.id.telnoroDetailView);
		commentSearchView = (TextView) findViewById(R.id.commentSearchView);
		favTatalView = (TextView) findViewById(R.id.favTatalView);
		dateView = (TextView) findViewById(R.id.dateView);
		laocationView = (TextView) findViewById(R.id.laocationView);
		noCommentYet = (Button) findViewById(R.id.noCommentYet);
		commentList = (ListView) findViewById(R.id.searchPicListView);
		userProfileImage = (ImageView) findViewById(R.id.userProfileImage);
		userFlyerImage = (ImageView) findViewById(R.id.userSearchImage);
		locationImageView = (ImageView) findViewById(R.id.locationImageView);
		favImageView = (ImageView) findViewById(R.id.favImageView);
		pinchZoomImage = (TouchImageView) findViewById(R.id.pinchZoomImage);
		webSiteView.setMovementMethod(LinkMovementMethod.getInstance());
		commentsArrayList = new ArrayList<String>();
		userCommentItems.clear();
		// Connectivity is checked once here and again in onResume. Every request below is guarded
		// by this flag rather than by a fresh check.
		Globally.checkConnection = Globally
				.isInternetOn(getApplicationContext());

		// Hidden by default; it is shown only when the post's owner id matches the stored user id.
		deleteFlyerLay.setVisibility(View.GONE);
		// The launching intent is kept in the shared Globally.intent. Everything read from it here must
		// be read before a click handler replaces Globally.intent, as the website click does.
		Globally.intent = getIntent();
		if (Globally.intent.hasExtra("user")) {
			userStatus = Globally.intent.getStringExtra("user");
		}
		descSearchField.setMovementMethod(new ScrollingMovementMethod());

		// Same touch handling as the comment list, so a long description scrolls inside its own
		// text view instead of moving the page.
		descSearchField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Disallow ScrollView to intercept touch events.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}

				// Handle TextView touch events.
				v.onTouchEvent(event);
				return true;
			}
		});

		// Builds the comment popup before any request starts, because replies write to its list
		// and its empty-state label.
		initilizeCommentSection();
		try {
			// A launch from a push notification carries only the user and post ids, so the screen
			// is filled entirely from the detail reply.
			if (userStatus.equalsIgnoreCase("push_notification")) {
				if (Globally.checkConnection) {
					userId = Globally.intent.getStringExtra("userId");
					flyerId = Globally.intent.getStringExtra("flyerId");
					getDetail();
				} else {
					Globally.showMessage(this, Globally.INTERNET_MSG);
				}
			} else {

				try {
					// Other launches that carry the post's fields in extras show them at once, and
					// then the detail request refreshes them.
					if (Globally.intent.hasExtra("userImage")) {
						userImage = Globally.intent.getStringExtra("userImage");
						userName = Globally.intent.getStringExtra("userName");
						userId = Globally.intent.getStringExtra("userId");
						flyerId = Globally.intent.getStringExtra("flyerId");
						flyerImage = Globally.intent.getStringExtra("flyerImage");

						flyerDate = Globally.intent.getStringExtra("date");
						flyerLoc = Globally.intent.getStringExtra("loc");
						flyerCount = Globally.intent.getStringExtra("count");
						flyerDesc = Globally.intent.getStringExtra("desc");
						flyerWebsite = Globally.intent.getStringExtra("website");
						comments = Globally.intent.getStringExtra("commentList");
						// A count that is not a number throws here. The catch below then skips the
						// remaining extras, and the detail request is not sent.
						favoriteCount = Integer.parseInt(flyerCount);

						// Shows the delete control only for posts whose owner id equals the stored
						// user id.
						if (!userId.equals(Globally
								.getUserID("user_id",
										SearchPictureDetail.this))) {
							deleteFlyerLay.setVisibility(View.GONE);
						} else {
							deleteFlyerLay.setVisibility(View.VISIBLE);
						}
						
						// The extras carry favourite and flag state as strings, where "0" means
						// off and anything else means on. The matching boolean decides which
						// request the next tap sends.
						if (Globally.intent.getStringExtra("isFav").equals("0")) {
							favImageView
									.setBackgroundResource(R.drawable.fav_disable);
							isFav = false;
						} else {
							favImageView.setBackgroundResource(R.drawable.fav);
							isFav = true;
						}
						if (Globally.intent.getStringExtra("isFlag").equals("0")) {
							locationImageView
									.setBackgroundResource(R.drawable.flag_disable);
							isFlag = false;
						} else {
							locationImageView
									.setBackgroundResource(R.drawable.flag);
							isFlag = true;
						}

						dateView.setText(flyerDate);
						favTatalView.setText(flyerCount);
						laocationView.setText(flyerLoc);
						descSearchField.setText(flyerDesc);
						// The website is wrapped in an HTML anchor; the LinkMovementMethod set
						// above makes that link respond to touch.
						if (!flyerWebsite.equals("")) {
							System.out.println("flyerWebsite: " + flyerWebsite);
							webSiteView
									.setText(Html
											.fromHtml("<a href='"
													+ flyerWebsite
													+ "'>"
													+ flyerWebsite + "</a>"));
						}

						if (Globally.checkConnection) {

							getDetail();
						} else {
							Globally.showMessage(this, Globally.INTERNET_MSG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A launch whose user status is "user" cannot open the owner's profile from this
				// screen.
				if (userStatus.equals("user")) {
					userProfileImage.setEnabled(false);
				}

				Globally.imageLoader.displayImage(userImage,
						userProfileImage);
				ImageLoader.getInstance().displayImage(flyerImage, userFlyerImage,
						Globally.option);

				// The zoom view is loaded one second later than the inline image, using the same
				// flyerImage value.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						ImageLoader.getInstance().displayImage(
								flyerImage, pinchZoomImage,
								Globally.option);
					}
				}, 1000);

				userNameText.setText(Globally.intent.getStringExtra("userName"));
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		backBtn.setBackgroundResource(R.drawable.login_btn_hover);
		shareBtn.setBackgroundResource(R.drawable.login_btn_hover);
		deleteFlyerLay.setBackgroundResource(R.drawable.white_delete_hover);
		searchDetailScroll.setVerticalFadingEdgeEnabled(false);

		// The font is loaded from assets into the shared Globally.PT_SANS_STYLE field, replacing
		// any value already stored there.
		userNameText.setTextColor(Color.parseColor("#188D7D"));
		Globally.PT_SANS_STYLE = Typeface.createFromAsset(getAssets(),
				Globally.PT_SANS_FONT);
		noCommentYet.setTypeface(Globally.PT_SANS_STYLE);

		// Tapping any inline comment opens the full comment popup rather than acting on that one
		// comment.
		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				showCommentDialog();

			}
		});

		// The website text also opens an in-app screen with the link in the "site" extra. This
		// replaces the shared Globally.intent, so the launch extras can no longer be read from it
		// after this click.
		webSiteView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Globally.intent = new Intent(SearchPictureDetail.this,
						TermsConditionsActivity.class);
				Globally.intent.putExtra("stat", "detail");
				Globally.intent.putExtra("site", flyerWebsite);
				startActivity(Globally.intent);

			}
		});

		addCommentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showCommentDialog();
			}
		});
		
		// Starts the page at the top.
		onTOP();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Globally.checkConnection = Globally
				.isInternetOn(getApplicationContext());
		 onTOP();
		
		Globally.PUSH_ID = "";
		isFirst = true;

	}

	/**
	 * Scrolls the page to its top. The posted runnable runs after the pending layout pass, when
	 * content height is known, and pageScroll acts at once on the current layout.
	 */
	void onTOP() {
		searchDetailScroll.post(new Runnable() {
	        @Override
	        public void run() {
	            searchDetailScroll.fullScroll(View.FOCUS_UP);
	            searchDetailScroll.scrollTo(0, 0);
	        }
	    });
        searchDetailScroll.pageScroll(View.FOCUS_UP); 
	}
	
	/**
	 * Handles taps on the screen's controls, told apart by view id.
	 */
	public void onClickButton(View view) {
		switch (view.getId()) {

		case R.id.backSearchPicLay:
			// Both the back control and the system back key set the shared IS_ALLOW flag to
			// "false" before leaving.
			Globally.IS_ALLOW = "false";
			finish();
			break;

		case R.id.shareSearchPicLay:
			isShare = true;
			sharedDialog();
			break;

        case R.id.userProfileImage:
            
            Intent i=new Intent(SearchPictureDetail.this,UserProfileDetailActivity.class);
            i.putExtra("user", "user");
            i.putExtra("userId", userId);
            startActivity(i);
			
			break;
			
		case R.id.deleteFlyerLay:
			if (Globally.checkConnection) {
				deleteFlyer();
			} else {
				Globally.showMessage(getApplicationContext(),
						Globally.INTERNET_MSG);
			}
			break;

		case R.id.userSearchImage:

			ZoomLay.setVisibility(View.VISIBLE);
			isImageOpen = true;
			break;
		case R.id.locationImageView:

			// The flag icon is disabled until a reply arrives, so repeated taps do not send
			// duplicate requests. The status sent is the opposite of the current state: "0"
			// removes a flag, "1" adds one. The success reply or onPostError enables the icon
			// again.
			if (Globally.checkConnection) {
				locationImageView.setEnabled(false);
				if (isFlag) {
					addToFlag(Globally.getUserName("user_id",
							SearchPictureDetail.this), flyerId, "0");
				} else {
					addToFlag(Globally.getUserName("user_id",
							SearchPictureDetail.this), flyerId, "1");
				}

			} else {
				Globally.showMessage(getApplicationContext(),
						Globally.INTERNET_MSG);
			}

			break;

		case R.id.favImageView:
			// Works like the flag toggle: disables the icon, sends "0" to remove or "1" to add,
			// and waits for the reply to update the icon, the boolean and the count.
			if (Globally.checkConnection) {
				favImageView.setEnabled(false);
				if (isFav) {
					addToFavorite(Globally.getUserName("user_id",
							SearchPictureDetail.this), flyerId, "0");
				} else {
					addToFavorite(Globally.getUserName("user_id",
							SearchPictureDetail.this), flyerId, "1");
				}
			} else {
				Globally.showMessage(getApplicationContext(),
						Globally.INTERNET_MSG);
			}

			break;

		case R.id.noCommentYet:
			showCommentDialog();
			break;

		default:
			break;

		}

	}

	/**
	 * Resets and shows the comment popup. Its views come from initilizeCommentSection, so that
	 * method must have run first.
	 */
	void showCommentDialog() {

		sendButton.setBackgroundResource(R.drawable.login_btn_hover);

		// The popup shows the fetched comments, or else the newest ones from the detail reply.
		if (userCommentItems.size() == 0 && commentItems.size() == 0) {
			noCommentsView.setText("No Comments");
			noCommentsView.setVisibility(View.VISIBLE);
		} else {
			noCommentsView.setVisibility(View.GONE);
		}
		// Each opening starts with an empty field and a disabled Post button.
		sendButton.setBackgroundResource(R.drawable.post_btn_disable);
		sendButton.setEnabled(false);
		sendButton.setText("Post");
		sendField.setText("");
		// Post is enabled only when the text holds something other than whitespace. For example "
		// hi " enables it, while "   " keeps it disabled. A new watcher is added on each call to
		// showCommentDialog.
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
				if (s.length() == 0) {
					sendButton
							.setBackgroundResource(R.drawable.post_btn_disable);
					sendButton.setEnabled(false);
				} else {
					if (sendField.getText().toString().trim().length() > 0) {
						sendButton
								.setBackgroundResource(R.drawable.post_btn_selector);
						sendButton.setEnabled(true);
					} else {
						sendButton
								.setBackgroundResource(R.drawable.post_btn_disable);
						sendButton.setEnabled(false);
					}
				}
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The trimmed text is stored in comments and posted, then the field is cleared. A
				// success reply triggers a fresh comments request.
				if (Globally.checkConnection) {
					comments = "";
					comments = sendField.getText().toString().trim();
					postComments(comments);
					sendField.setText("");
				} else {
					Globally.showMessage(SearchPictureDetail.this,
							Globally.INTERNET_MSG);
				}
			}
		});

		commentDialog.show();
	}

	/**
	 * Builds the comment popup once with a transparent window background and keeps references to
	 * its field, button, empty label and list for later calls.
	 */
	void initilizeCommentSection() {
		commentDialog = new Dialog(this);
		commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commentDialog.setContentView(R.layout.popup_comments);
		commentDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		sendField = (EditText) commentDialog.findViewById(R.id.sendFieldComment);
		sendButton = (TextView) commentDialog.findViewById(R.id.sendButtonComment);
		noCommentsView = (TextView) commentDialog.findViewById(R.id.noCommentsView);

		searchLvPopup = (ListView) commentDialog.findViewById(R.id.commentLvPopup);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onPostSuccess(String result, int tag, boolean isJSONArray) {
		try {

			Globally.obj = new JSONObject(result);
			if (Globally.obj.getString("status").equalsIgnoreCase(
					"true")) {

				String MESSAGE = Globally.obj.getString("Message")
						.toString();
				if (MESSAGE
						.equalsIgnoreCase("flyer comments successfully received!")) {

					// The comments reply holds the post's comments. Only entries from index
					// listSize onward are appended. For example, with 5 already read and a reply
					// of 6 entries, only index 5 is added and listSize becomes 6.
					Globally.USER_COMMENTS_ARRAY = (JSONArray) Globally.obj
							.get("comments");

					for (int j = listSize; j < Globally.USER_COMMENTS_ARRAY.length(); j++) {
						JSONObject commentJson = (JSONObject) Globally.USER_COMMENTS_ARRAY
								.get(j);
						userImage = commentJson.getString("image")
								.toString();
						// Each comment's display name joins first and last name with a space.
						userCommentData = new CommentsGetSet(
								commentJson.getString("cid"),
								commentJson.getString("first_name")
										+ " "
										+ commentJson
												.getString("last_name"),
								commentJson.getString("comment"),
								commentJson.getString("comment_date"),
								commentJson.getString("image"),
								commentJson.getString("cuser_id"),"");
						userCommentItems.add(userCommentData);
					}

					if (userCommentItems.size() == 0) {
						noCommentsView.setVisibility(View.VISIBLE);
					} else {
						noCommentsView.setVisibility(View.GONE);
					}

					// The same adapter is set on both the popup list and the inline list, so both
					// show userCommentItems from now on.
					userCommentAdapter = new CommentAdapter(this,
							userCommentItems);
					searchLvPopup.setAdapter(userCommentAdapter);
					commentList.setAdapter(userCommentAdapter);
					userCommentAdapter.notifyDataSetChanged();
					listSize = userCommentItems.size();
				} else if (MESSAGE
						.equalsIgnoreCase("Telnoro Detail Retrieved Successfully")) {

					// The detail reply nests the post under "data" as a JSON string. Its fields
					// overwrite those read from the extras, and all views are filled again from
					// them.
					JSONObject flyerDetailJson = new JSONObject(
							Globally.obj.getString("data"));

					userImage = flyerDetailJson.getString("user_image").toString();
					
					userName = flyerDetailJson.getString("first_name").toString()
							+ " "
							+ flyerDetailJson.getString("last_name")
									.toString();
					userId = flyerDetailJson.getString("user_id").toString();
					flyerId = flyerDetailJson.getString("telnoro_id").toString();
					flyerImage = flyerDetailJson.getString("image").toString();
					flyerDate = flyerDetailJson.getString("date").toString();
					flyerLoc = flyerDetailJson.getString("location").toString();
					flyerCount = flyerDetailJson.getString("FavouriteCount").toString();
					flyerDesc = flyerDetailJson.getString("description").toString();
					flyerWebsite = flyerDetailJson.getString("website").toString();
					comments = flyerDetailJson.getString("comments").toString();

					// A non-numeric FavouriteCount throws here. The catch then leaves the rest of
					// this branch undone, including the icons and comments.
					favoriteCount = Integer.valueOf(flyerDetailJson
							.getString("FavouriteCount").toString());
					favTatalView.setText(String.valueOf(favoriteCount));

					dateView.setText(flyerDate);
					favTatalView.setText(flyerCount);
					laocationView.setText(flyerLoc);
					descSearchField.setText(flyerDesc);
					if (!flyerWebsite.equals("")) {
						
						System.out.println("flyerWebsite: <a href='"
								+ flyerWebsite + "'>" + flyerWebsite + "</a>");
						webSiteView.setText(Html.fromHtml("<a href='"
								+ flyerWebsite + "'>" + flyerWebsite + "</a>"));
					}
					Globally.imageLoader.displayImage(userImage, userProfileImage,
							Globally.CirculerImageOptions);
					Globally.imageLoader.displayImage(flyerImage, userFlyerImage,
							Globally.option);
					ImageLoader.getInstance().displayImage(flyerImage, pinchZoomImage, Globally.option);
					userNameText.setText(userName);

					// Favourite and flag state use the same "0" means off rule as the launch
					// extras.
					if (flyerDetailJson.getString("getFavouriteStatus")
							.toString().equals("0")) {
						favImageView.setBackgroundResource(R.drawable.fav_disable);
						isFav = false;
					} else {
						favImageView.setBackgroundResource(R.drawable.fav);
						isFav = true;
					}
					if (flyerDetailJson.getString("getFlagStatus").toString()
							.equals("0")) {
						locationImageView
								.setBackgroundResource(R.drawable.flag_disable);
						isFlag = false;
					} else {
						locationImageView
								.setBackgroundResource(R.drawable.flag);
						isFlag = true;
					}

					// Builds the inline comments from the "comments" string read above.
					SetComments();

				} else if (MESSAGE
						.equalsIgnoreCase("comment added successfully !")) {
					noCommentYet.setVisibility(View.GONE);
					// Refetches the comments without a progress indicator. The reply appends only
					// entries past listSize.
					getComments(false);

				} else if (MESSAGE
						.equalsIgnoreCase("Telnoro Deleted successfully!")) {
					Globally.showMessage(this,
							"Telnoro Deleted successfully!");
					// The post no longer exists, so the screen closes.
					finish();
				} else if (MESSAGE.equalsIgnoreCase("like successfully !")) {
					favImageView.setBackgroundResource(R.drawable.fav);
					favImageView.setEnabled(true);
					isFav = true;
					// The local count is adjusted by one instead of being fetched again. For
					// example, 7 becomes 8 after a like and returns to 7 after an unlike.
					favoriteCount++;
					favTatalView.setText(String.valueOf(favoriteCount));
				} else if (MESSAGE.equalsIgnoreCase("unlike successfully !")) {
					favImageView.setBackgroundResource(R.drawable.fav_disable);

					favImageView.setEnabled(true);
					isFav = false;
					favoriteCount--;
					favTatalView.setText(String.valueOf(favoriteCount));

				} else if (MESSAGE.equalsIgnoreCase("flag successfully !")) {
					locationImageView
							.setBackgroundResource(R.drawable.flag);
					locationImageView.setEnabled(true);
					isFlag = true;
				} else if (MESSAGE.equalsIgnoreCase("unflag successfully !")) {
					locationImageView.setBackgroundResource(R.drawable.flag_disable);

					locationImageView.setEnabled(true);
					isFlag = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPostError(int errorCode, int tag) {
		// A failed flag or favourite request lets the button be tapped again.
		locationImageView.setEnabled(true);
		favImageView.setEnabled(true);
	}

	/**
	 * Builds localTime from the default Date string. Characters 8–10 hold the day, 4–7 the month
	 * abbreviation, and the last two characters the end of the year. Calendar.HOUR holds the
	 * 12-hour value from 0 to 11. Hour and minute are zero-padded, so 9 and 5 in the afternoon
	 * give "09:05 PM".
	 */
	void getCurrentTime() {
		String am_pm = "";
		Calendar c = Calendar.getInstance();
		String dateText = c.getTime().toString();
		dateText = dateText.substring(8, 10) + "/" + dateText.substring(4, 7) + "/"
				+ dateText.substring(dateText.length() - 2, dateText.length());
		int hour = c.get(Calendar.HOUR);
		int min = c.get(Calendar.MINUTE);
		if (c.get(Calendar.AM_PM) == Calendar.AM) {
			am_pm = "AM";
		} else if (c.get(Calendar.AM_PM) == Calendar.PM) {
			am_pm = "PM";
		}

		String hourStr;
		if (String.valueOf(hour).length() == 1) {
			hourStr = "0" + String.valueOf(hour);
		} else {
			hourStr = String.valueOf(hour);
		}
		String minStr;
		if (String.valueOf(min).length() == 1) {
			minStr = "0" + String.valueOf(min);
		} else {
			minStr = String.valueOf(min);
		}
		localTime = dateText + " " + hourStr + ":" + minStr + " " + am_pm;
	}

	/**
	 * Requests the post's comments and passes isShow to the task unchanged. The reply is handled
	 * by the comments branch of onPostSuccess.
	 */
	void getComments(boolean isShow) {
		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("post_id", flyerId));
		new MainAsyncTask(this, Globally.GET_COMMENTS, 100, this,
				Globally.JSON, isShow, Globally.param, "Loading ...").execute();

	}

	/**
	 * Sends the comment as the stored user. Note that it replaces userId, the post owner's id that
	 * the profile button opens, with that stored user id.
	 */
	void postComments(String msg) {

		userId = Globally.getUserName("user_id", this);

		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("user_id", userId));
		Globally.param.add(new BasicNameValuePair("telnoro_id", flyerId));
		Globally.param.add(new BasicNameValuePair("comment", msg));

		new MainAsyncTask(this, Globally.ADD_COMMENTS, 100, this,
				Globally.JSON, false, Globally.param, "Loading ...").execute();

	}

	/**
	 * Takes the bitmap shown in the inline image and writes it as a JPEG at quality 90 to a file
	 * named from the current time in yyyyMMdd_HHmmss form. The cast assumes the image view holds a
	 * BitmapDrawable, so the picture must have loaded first.
	 */
	void savePic() {
		BitmapDrawable bitmapDrawable = ((BitmapDrawable) userFlyerImage
				.getDrawable());
		Globally.bitmap = bitmapDrawable.getBitmap();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		file = Globally.getOutputMediaFile(timeStamp);
		// A file already at that path is removed before writing, so the new image does not append
		// to an older one.
		if (file.exists()) {
			file.delete();
		}
		try {

			FileOutputStream out = new FileOutputStream(file);
			Globally.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		localImagePath = file.getAbsolutePath();

	}

	/**
	 * Saves the picture, then offers it through the system share chooser with the description as
	 * text. An empty description is replaced by a fixed line, and that line also stays in
	 * flyerDesc afterwards.
	 */
	void sharedDialog() {
		savePic();
		if (flyerDesc.equals("")) {
			flyerDesc = "Sent from Android.";
		}
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Telnoro");
		shareIntent.putExtra(Intent.EXTRA_TEXT, flyerDesc);
		shareIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(shareIntent,
				getResources().getText(R.string.send_email)));
	}

	public void addToFavorite(String userId, String flyerId, String status) {

		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("user_id", userId));
		Globally.param.add(new BasicNameValuePair("post_id", flyerId));
		Globally.param.add(new BasicNameValuePair("status", status));
		new MainAsyncTask(this, Globally.IMAGE_LIKE_UNLIKE, 100, this,
				Globally.JSON, false, Globally.param, "Loading ...").execute();

	}

	/**
	 * Requests the post's full detail for the stored user, so the reply can include this user's
	 * favourite and flag state.
	 */
	void getDetail() {

		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("telnoro_id", flyerId));
		Globally.param.add(new BasicNameValuePair("user_id", Globally
				.getUserID("user_id", getApplicationContext())));
		new MainAsyncTask(this, Globally.TELNORO_DETAIL, 100, this,
				Globally.JSON, false, Globally.param, "Loading ...").execute();

	}

	public void addToFlag(String userId, String flyerId, String status) {

		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("user_id", userId));
		Globally.param.add(new BasicNameValuePair("post_id", flyerId));
		Globally.param.add(new BasicNameValuePair("flag_status", status));
		new MainAsyncTask(this, Globally.IMAGE_FLAG, 100, this,
				Globally.JSON, false, Globally.param, "Loading ...").execute();

	}
	
	/**
	 * Unlike the other requests, this one passes true for the task's isShow flag. A successful
	 * reply closes the screen.
	 */
	public void deleteFlyer() {

		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("telnoro_id", flyerId));
		new MainAsyncTask(this, Globally.DELETE_TELNORO, 100, this,
				Globally.JSON, true, Globally.param, "Loading ...").execute();

	}

	/**
	 * Fills the inline list from the JSON array in comments. A string of two characters or fewer,
	 * such as "[]" or "", counts as no comments and shows the placeholder button instead.
	 */
	void SetComments() {
		if (comments.length() > 2) {
			try {
				Globally.COMMENTS_ARRAY = new JSONArray(comments);
				// With up to three entries, all of them are added in reverse order, newest index
				// first.
				if (Globally.COMMENTS_ARRAY.length() <= 3) {
					noCommentYet.setVisibility(View.GONE);
					for (int j = Globally.COMMENTS_ARRAY.length() - 1; j >= 0; j--) {
						userCommentJson = (JSONObject) Globally.COMMENTS_ARRAY
								.get(j);
						commentData = new CommentsGetSet(
								userCommentJson.getString("id"),
								userCommentJson.getString("first_name") + " "
										+ userCommentJson.getString("last_name"),
								userCommentJson.getString("comment"),
								userCommentJson.getString("comment_date"),
								userCommentJson.getString("image"),
								userCommentJson.getString("cuser_id"),"");
						commentItems.add(commentData);
					}

					commentAdapter = new CommentAdapter(this, commentItems);
					commentList.setAdapter(commentAdapter);
					searchLvPopup.setAdapter(commentAdapter);
					commentAdapter.notifyDataSetChanged();
				} else {
					noCommentYet.setVisibility(View.GONE);
					// With more than three entries, the loop runs from the last index down to
					// length − 4, which adds four entries. For example, 6 entries gives indexes 5,
					// 4, 3 and 2.
					for (int j = Globally.COMMENTS_ARRAY.length() - 1; j >= Globally.COMMENTS_ARRAY
							.length() - 4; j--) {
						userCommentJson = (JSONObject) Globally.COMMENTS_ARRAY
								.get(j);
						commentData = new CommentsGetSet(
								userCommentJson.getString("id"),
								userCommentJson.getString("first_name") + " "
										+ userCommentJson.getString("last_name"),
								userCommentJson.getString("comment"),
								userCommentJson.getString("comment_date"),
								userCommentJson.getString("image"),
								userCommentJson.getString("cuser_id"),"");
						commentItems.add(commentData);
					}
					commentAdapter = new CommentAdapter(this, commentItems);
					commentList.setAdapter(commentAdapter);
					searchLvPopup.setAdapter(commentAdapter);
					commentAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The list gets a fixed height so it can scroll inside the page ScrollView.
			RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int) listViewHeight);
			commentList.setLayoutParams(listLayoutParams);

		} else {
			noCommentYet.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		if (isImageOpen) {
			ZoomLay.setVisibility(View.GONE);
			isImageOpen = false;
			pinchZoomImage.resetZoom();

		} else {

			try {
				if (isShare && file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Globally.IS_ALLOW = "false";
			super.onBackPressed();
		}

	}
}
