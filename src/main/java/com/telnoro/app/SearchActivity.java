/*
 * Runs a search screen that lists posts found within a chosen radius of the device, posts matching
 * typed place text, or users matching a typed name. Requests go out through MainAsyncTask with
 * this activity as listener, and onPostSuccess parses each reply into Globally.obj before filling
 * either the shared post list or searchUsers. onLocationChanged keeps latitude and longitude
 * current until a usable address is found, and every radius search reads them at the moment it is
 * sent. Post results are paged: messageCount is sent as "limit" and rises with each parsed page,
 * while onScroll asks for the next page at the bottom of the list when the server's "countmsg" is
 * "Continue". isClear, isDrag, preLast and state coordinate that paging, and SearchType and
 * refreshList decide which list a click, back press or reply acts on.
 */
package com.telnoro.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.telnoro.app.adapter.ActivityMsgGetSet;
import com.telnoro.app.adapter.FollowerWallAdapter;
import com.telnoro.app.adapter.SearchUserAdapter;
import com.telnoro.app.adapter.UserWallGetSetData;
import com.telnoro.app.globalFiles.Globally;
import com.telnoro.app.jsonParser.MainAsynListener;
import com.telnoro.app.jsonParser.MainAsyncTask;
import com.telnoro.app.pulltorefresh.CustomProgressBar;
import com.telnoro.app.pulltorefresh.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen with two modes: posts near a location or matching a place text, and users by name.
 * Location results live in the shared Globally.searchList, user results in searchUsers. Every
 * service response arrives in onPostSuccess and is routed by its "Message" text.
 */
public class SearchActivity extends Activity implements MainAsynListener<String>, LocationListener, AbsListView.OnScrollListener {

    /**
     * searchField is shown in location mode and also shows place suggestions; userSearchField is
     * shown only in user mode.
     */
    AutoCompleteTextView userSearchField, searchField;

    PullToRefreshListView searchLocationList, searchUserList;

    ProgressBar progressBar1;

    RelativeLayout distanceRadiusLay, backLay, tenMilesLay, fiftyMilesLay, twoFiveMilesLay, topLay_search, fiveMilesLay, locationRadius, locationSearch, editLay, searchProfileLay, findUserLayout;

    /**
     * True while the radius picker is shown; the locationRadius click toggles it, and any radius
     * choice or a touch on searchField sets it back to false.
     */
    boolean isopenRadiuslay = false;
    /**
     * Set true each time a page of posts is parsed and false once onScroll has handled the bottom
     * of the list, so each received page allows at most one next-page request.
     */
    boolean isDrag = false;
    /**
     * Keeps the login hint to one display for the life of this activity instance.
     */
    boolean loginHintShown = false;

    ViewGroup.LayoutParams mParam;

    FollowerWallAdapter searchAdapter;
    SearchUserAdapter searchUserAdapter;

    TextView telnoroView, noPostsView;

    ImageView fiveMilesBtn, tenMilesBtn, fiftyMilesBtn, twoFiveMilesBtn;

    CustomProgressBar customProgressbar;
    boolean pullRefreshProgress = false;

    /**
     * radius is sent as text and starts at "25"; json keeps the raw body of the latest place
     * suggestion reply.
     */
    String searchstring = "", json = "", radius = "25", address = "", address2 = "";
    /**
     * Set to "location" or "user" by the pull handlers; onPostSuccess and hideRefreshListView use
     * it to end the refresh on the right list, and the initial empty value falls through to the
     * location list.
     */
    String refreshList = "";
    String STATUS = "";
    String MESSAGE = "";
    /**
     * Copied from the "countmsg" field of each post page; only "Continue" lets onScroll ask for
     * another page.
     */
    String postStatus = "";
    /**
     * "radius" or "search", recording which kind of post query the next page must repeat.
     */
    String searchStatus = "radius";
    String userNameSearch = "";
    String title = "";
    /**
     * "location" or "user", the visible mode; the locationSearch click and the back press branch
     * on it.
     */
    String SearchType = "location";

    /**
     * Turns true after the geocoder returns both an address line and a sub-admin area that are
     * non-empty; from then on onLocationChanged ignores new fixes, so the coordinates stay fixed.
     */
    boolean isLocation = false;
    /**
     * Set by searchCall's delayed task; onResume then skips the tab check and runs a radius search
     * directly when the post list is empty.
     */
    boolean isFirst = false;
    /**
     * When true, setSearchedList empties the post list before adding a page; onScroll sets it
     * false so the next page is appended, and each parse resets it to true.
     */
    boolean isClear = true;

    /**
     * Both stay 0.0 until the first location fix, so a radius search sent earlier carries "0.0"
     * for each.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * Provider states read in isLocationEnable; when both are false, searches show the GPS alert
     * and send nothing.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;

    LocationManager locationManager = null;
    LatLng latLng;
    int rowHeight;
    /**
     * preLast holds the bottom index already handled, so repeated onScroll calls at the same
     * position do nothing; each parsed result resets it to 0 so the new list can trigger again.
     */
    int lastItem, preLast;

    /**
     * Scroll position of the post list, saved before a refresh or next-page request and restored
     * in setSearchedList so an appended page keeps the user's place.
     */
    Parcelable state;

    ActivityMsgGetSet searchUserData;

    UserWallGetSetData userData;

    /**
     * Backs the user list; click positions index into it directly because the adapter is built
     * from this same list.
     */
    List<ActivityMsgGetSet> searchUsers = new ArrayList<ActivityMsgGetSet>();

    /**
     * Sent as "limit" with each post query: 0 starts a fresh search and each parsed page adds one,
     * so the first page is requested with 0 and the next with 1.
     */
    int messageCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the platform rejects the
        // request once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_search);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    void initView() {
        distanceRadiusLay = (RelativeLayout) findViewById(R.id.distanceRadiusLay);
        locationRadius = (RelativeLayout) findViewById(R.id.locationRadius);
        locationSearch = (RelativeLayout) findViewById(R.id.locationSearch);
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        editLay = (RelativeLayout) findViewById(R.id.editLay);
        findUserLayout = (RelativeLayout) findViewById(R.id.findUserLayout);

        fiveMilesLay = (RelativeLayout) findViewById(R.id.fiveMilesLay);
        tenMilesLay = (RelativeLayout) findViewById(R.id.tenMilesLay);
        twoFiveMilesLay = (RelativeLayout) findViewById(R.id.twntyFiveMilesLay);
        fiftyMilesLay = (RelativeLayout) findViewById(R.id.fiftyMilesLay);
        searchProfileLay = (RelativeLayout) findViewById(R.id.searchProfileLay);
        topLay_search = (RelativeLayout) findViewById(R.id.topLay_search);

        fiveMilesBtn = (ImageView) findViewById(R.id.fiveMilesBtn);
        tenMilesBtn = (ImageView) findViewById(R.id.tenMilesBtn);
        twoFiveMilesBtn = (ImageView) findViewById(R.id.twofiveMilesBtn);
        fiftyMilesBtn = (ImageView) findViewById(R.id.fiftyMilesBtn);

        userSearchField = (AutoCompleteTextView) findViewById(R.id.userSearchField);
        searchField = (AutoCompleteTextView) findViewById(R.id.searchField);

        searchLocationList = (PullToRefreshListView) findViewById(R.id.searchLocationList);
        searchUserList = (PullToRefreshListView) findViewById(R.id.searchUserList);

        customProgressbar = (CustomProgressBar) findViewById(R.id.customProgressbar);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

        noPostsView = (TextView) findViewById(R.id.noPostsView);
        telnoroView = (TextView) findViewById(R.id.telnoroView);

        fiveMilesLay.setBackgroundResource(R.drawable.gray_layout_hover);
        tenMilesLay.setBackgroundResource(R.drawable.gray_layout_hover);
        twoFiveMilesLay.setBackgroundResource(R.drawable.gray_layout_hover);
        fiftyMilesLay.setBackgroundResource(R.drawable.gray_layout_hover);

        // The typeface is stored in the shared Globally field and then applied to both search
        // fields.
        Globally.PT_SANS_STYLE = Typeface.createFromAsset(getAssets(), Globally.PT_SANS_FONT);
        searchField.setTypeface(Globally.PT_SANS_STYLE);
        userSearchField.setTypeface(Globally.PT_SANS_STYLE);

        userSearchField.setCursorVisible(false);
        searchField.setCursorVisible(false);

        searchLocationList.setVerticalScrollBarEnabled(false);

        locationRadius.setBackgroundResource(R.drawable.white_hover);
        locationSearch.setBackgroundResource(R.drawable.white_hover);
        backLay.setBackgroundResource(R.drawable.login_btn_hover);
        findUserLayout.setBackgroundResource(R.drawable.login_btn_hover);

        // Shows the host tab bar and records this screen as tab 0 in the shared state.
        TabAct.tabHost.getTabWidget().setVisibility(View.VISIBLE);

        Globally.TAB_NUMBER = 0;

        noPostsView.setText("No Posts");

        // Caches connectivity once here; every later check reads this flag, and onResume refreshes
        // it.
        Globally.checkConnection = Globally.isInternetOn(getApplicationContext());

        searchUserList.setOnScrollListener(this);
        searchLocationList.setOnScrollListener(this);

        // ##################### Check GPS ####################################

        isLocationEnable();

        // Screen width in pixels, handed to both pull-to-refresh lists.
        int width = getResources().getDisplayMetrics().widthPixels;

        // ################## TOUCH LISTENER ######################################

        searchLocationList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets the list still handle the touch for scrolling and pulling;
                // the touch only adds hiding the keyboard.
                hideKeyboard();
                return false;
            }
        });

        // #################### PULL TO REFRESH ###############################

        searchLocationList.setPullToRefresh(width, new PullToRefreshListView.PullToRefresh() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onPullStarted() {
            }

            @Override
            public void onPull(int distance) {
                // distance drives the progress drawing; only a full pull of 100 starts a reload.
                customProgressbar.setProgress(distance);
                refreshList = "location";

                if (distance == 100) {
                    if (Globally.checkConnection) {

                        // Empties the posts and restarts paging at 0 before reloading, and saves
                        // the scroll position for restoring once the new page arrives.
                        Globally.searchList.clear();
                        messageCount = 0;
                        searchAdapter.notifyDataSetChanged();
                        state = searchLocationList.onSaveInstanceState();
                        // Only the "search" and "searchProfile" tab values reload posts: "search"
                        // goes through the delayed searchCall, "searchProfile" sends a radius
                        // search at once without the loader.
                        if (Globally.tabNumber.equals("search")) {

                            searchCall(false);

                        } else if (Globally.tabNumber.equals("searchProfile")) {

                            searchStatus = "radius";
                            searchWithLocation(radius, "", String.valueOf(latitude), String.valueOf(longitude), false, messageCount);
                        }
                        Globally.IS_DELETE = false;
                        // Schedules the end of the refresh animation 6000 ms later, even if no
                        // reply arrives before then.
                        hideRefreshListView();

                        if (Globally.checkConnection) {

                            // Sends a second request with no parameters; its reply is handled by
                            // the "log retrieved successfully!" branch of onPostSuccess, which
                            // stores the logo image.
                            Globally.param = new ArrayList<NameValuePair>();

                            new MainAsyncTask(SearchActivity.this, Globally.LOGO_IMAGE, 100, SearchActivity.this, Globally.JSON, false, Globally.param, "Loading ...").execute();
                        }

                    } else {
                        // Offline: ends the spinner and refresh at once and shows the connection
                        // message instead of loading.
                        customProgressbar.stopLoading();
                        searchLocationList.setRefreshDone();
                        Globally.showMessage(SearchActivity.this, Globally.INTERNET_MSG);
                    }
                }
            }

            @Override
            public void onCancel() {
                customProgressbar.setProgress(0);
            }
        });

        // ########## PULL TO REFRESH ON USER PROFILE LIST ##############

        searchUserList.setPullToRefresh(width, new PullToRefreshListView.PullToRefresh() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onPullStarted() {
            }

            @Override
            public void onPull(int distance) {
                customProgressbar.setProgress(distance);
                refreshList = "user";
                if (distance == 100) {
                    if (Globally.checkConnection) {

                        hideKeyboard();
                        // Repeats the last submitted username search without the loader;
                        // userNameSearch is still empty if no search was submitted yet.
                        searchUserService(userNameSearch, false);

                        hideRefreshListView();

                    } else {
                        customProgressbar.stopLoading();
                        searchUserList.setRefreshDone();
                        Globally.showMessage(SearchActivity.this, Globally.INTERNET_MSG);
                    }
                }
            }

            @Override
            public void onCancel() {
                customProgressbar.setProgress(0);
            }
        });

        searchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Shows the cursor and closes the radius picker; returning false lets the field
                // still take focus and open the keyboard.
                searchField.setCursorVisible(true);
                isopenRadiuslay = false;
                distanceRadiusLay.setVisibility(View.GONE);
                return false;
            }
        });

        userSearchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                userSearchField.setCursorVisible(true);
                return false;
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action starts a search; returning true consumes it so
                // no other action runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    locationSearchCick();
                    return true;
                }

                return false;
            }
        });

        userSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Same checks as the locationSearch button in user mode: connection first,
                    // then a non-empty trimmed name, which is kept in userNameSearch for later
                    // pull refreshes.
                    if (Globally.checkConnection) {

                        if (!userSearchField.getText().toString().trim().equals("")) {

                            userNameSearch = userSearchField.getText().toString().trim();
                            hideKeyboard();
                            searchUserService(userNameSearch, true);

                        } else {
                            Globally.showMessage(SearchActivity.this, "Enter username first");
                        }

                    } else {
                        Globally.showMessage(SearchActivity.this, Globally.INTERNET_MSG);
                    }

                    return true;
                }

                return false;
            }
        });

        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Choosing a suggestion only fills the field; the search itself still needs the
                // search key or button.
                progressBar1.setVisibility(View.GONE);
                hideKeyboard();

            }
        });

        // ########## AUTO COMPLETE CHANGE LISTENER ##########
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // count is the number of characters just inserted, so typing one character (1 % 3
                // == 1) sends a suggestion request, a three-character paste (0) does not, a
                // four-character one (1) does, and clearing the text (count 0) never does.
                if (count % 3 == 1) {

                    // Once the field holds more than one character, any posts on screen are
                    // cleared so suggestions replace them.
                    if (searchField.getText().toString().length() > 1) {
                        if (Globally.searchList.size() > 0) {
                            clearList();
                        }
                    }

                    searchstring = s.toString();
                    // Spaces are removed before the text is URL-encoded into the suggestion query,
                    // so "new york" is sent as "newyork".
                    searchstring = searchstring.replace(" ", "");
                    searchstring.trim();
                    // Each trigger starts a new task, which fills its own list.
                    new autocompletePlaces().execute();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Opens the chosen user's profile, passing that user's id as "userId" together
                // with a "user" extra.
                ActivityMsgGetSet selectedUser = searchUsers.get(position);

                Globally.intent = new Intent(SearchActivity.this, UserProfileDetailActivity.class);
                Globally.intent.putExtra("userId", selectedUser.getUserId());
                Globally.intent.putExtra("user", "aa");
                startActivity(Globally.intent);

            }
        });

        // Starts with an empty shared post list so the following onResume sees size 0 and runs the
        // initial search.
        Globally.searchList.clear();
    }

    /**
     * Empties the shared post list and binds a fresh adapter to it, so the list view shows nothing
     * until the next page arrives.
     */
    void clearList() {

        Globally.searchList.clear();
        searchAdapter = new FollowerWallAdapter(SearchActivity.this, Globally.searchList);

        searchLocationList.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches clicks by view id; several cases act only in one mode, and the radius cases start
     * a fresh search.
     */
    public void getButtonClick(View view) {

        switch (view.getId()) {

            case R.id.topLay_search:

                searchField.setCursorVisible(false);
                userSearchField.setCursorVisible(false);

                hideKeyboard();

                break;

            case R.id.backLay:

                backToLocationSearch();

                break;

            case R.id.findUserLayout:

                // An empty stored "user_id" counts as logged out, and user search is then refused.
                if (Globally.getUserID("user_id", getApplicationContext()).equals("") || Globally.getUserID("user_id", getApplicationContext()).length() == 0) {

                    if (!loginHintShown) {

                        Globally.showMessageShort(SearchActivity.this, "You need login to access this feature");
                        loginHintShown = true;
                    }

                } else {

                    searchUser();

                }

                break;

            case R.id.locationSearch:

                // The same button runs a place-text search in location mode and a username search
                // in user mode.
                if (SearchType.equals("location")) {

                    locationSearchCick();

                } else {

                    if (Globally.checkConnection) {

                        if (!userSearchField.getText().toString().trim().equals("")) {

                            userNameSearch = userSearchField.getText().toString().trim();

                            hideKeyboard();

                            searchUserService(userNameSearch, true);

                        } else {
                            Globally.showMessage(SearchActivity.this, "Enter username first");
                        }

                    } else {
                        Globally.showMessage(SearchActivity.this, Globally.INTERNET_MSG);
                    }
                }

                break;

            case R.id.locationRadius:

                hideKeyboard();

                // Toggles the radius picker and keeps isopenRadiuslay in step with its visibility.
                if (isopenRadiuslay == false) {
                    distanceRadiusLay.setVisibility(View.VISIBLE);
                    isopenRadiuslay = true;
                } else {
                    distanceRadiusLay.setVisibility(View.GONE);
                    isopenRadiuslay = false;
                }

                break;

            case R.id.distanceRadiusLay:

                hideKeyboard();

                break;

            case R.id.fiveMilesLay:

                // Each radius choice shows only its own check mark, closes the picker, stores the
                // radius, clears the posts and reloads from page 0 with the loader; offline it
                // only shows the connection message.
                fiveMilesBtn.setVisibility(View.VISIBLE);
                tenMilesBtn.setVisibility(View.INVISIBLE);
                twoFiveMilesBtn.setVisibility(View.INVISIBLE);
                fiftyMilesBtn.setVisibility(View.INVISIBLE);
                distanceRadiusLay.setVisibility(View.GONE);
                isopenRadiuslay = false;
                radius = "5";

                if (Globally.checkConnection) {
                    clearList();
                    searchStatus = "radius";
                    messageCount = 0;
                    searchWithLocation(radius, "", String.valueOf(latitude), String.valueOf(longitude), true, messageCount);
                    break;
                } else {
                    Globally.showMessage(SearchActivity.this, Globally.INTERNET_MSG);
                }

                break;
            case R.id.tenMilesLay:

                // Same sequence as the five-mile case, with radius "10".
                fiveMilesBtn.setVisibility(View.INVISIBLE);
                tenMilesBtn.setVisibility(View.VISIBLE);
                twoFiveMilesBtn.setVisibility(View.INVISIBLE);
                fiftyMilesBtn.setVisibility(View.INVISIBLE);
                isopenRadiuslay = false;
                distanceRadiusLay.setVisibility(View.GONE);
                radius = "10";

                if (Globally.checkConnection) {
                    clearList();
                    searchStatus = "radius";
                    messageCount = 0;
                    searchWithLocation(radius, "", String.valueOf(latitude), String.valueOf(longitude), true, messageCount);
                    break;
                } else {
                    Globally.showMessage(SearchActivity.this, Globally.INTERNET_MSG);
                }

                break;
            case R.id.twntyFiveMilesLay:

                // Same sequence as the five-mile case, with radius "25".
                fiveMilesBtn.setVisibility(View.INVISIBLE);
                tenMilesBtn.setVisibility(View.INVISIBLE);
                twoFiveMilesBtn.setVisibility(View.VISIBLE);
                fiftyMilesBtn.setVisibility(View.INVISIBLE);
                isopenRadiuslay = false;
                distanceRadiusLay.setVisibility(View.GONE);
                radius = "25";

                if (Globally.checkConnection) {
                    clearList();
                    searchStatus = "radius";
                    messageCount = 0;
                    searchWithLocation(radius, "", String.valueOf(latitude), String.valueOf(longitude), true, messageCount);
                    break;
                } else {
                    Globally.showMessage(SearchActivity.this, Globally.INTERNET_MSG);
                }

                break;
            case R.id.fiftyMilesLay:

                // Same sequence as the five-mile case, with radius "50".
                fiveMilesBtn.setVisibility(View.INVISIBLE);
                tenMilesBtn.setVisibility(View.INVISIBLE);
                twoFiveMilesBtn.setVisibility(View.INVISIBLE);
                fiftyMilesBtn.setVisibility(View.VISIBLE);
                isopenRadiuslay = false;
                distanceRadiusLay.setVisibility(View.GONE);
                radius = "50";

                if (Globally.checkConnection) {
                    clearList();
                    searchStatus = "radius";
                    messageCount = 0;
                    searchWithLocation(radius, "", String.valueOf(latitude), String.valueOf(longitude), true, messageCount);
                    break;
                } else {
                    Globally.showMessage(SearchActivity.this, Globally.INTERNET_MSG);
                }

                break;

            case R.id.searchProfileLay:

                searchField.setCursorVisible(false);
                userSearchField.setCursorVisible(false);
                hideKeyboard();

                break;

            case R.id.userProfileImage:

                // Opens the profile screen with no "userId" extra.
                Globally.intent = new Intent(SearchActivity.this, UserProfileDetailActivity.class);
                startActivity(Globally.intent);

                break;

            case R.id.userSearchImage:

                // Opens the picture detail screen with the "user" extra set to "user".
                Globally.intent = new Intent(SearchActivity.this, SearchPictureDetail.class);
                Globally.intent.putExtra("user", "user");
                startActivity(Globally.intent);

                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Every return to this screen re-reads provider state and connectivity, shows the tab bar
        // and clears the place text; clearing inserts 0 characters, so no suggestion request
        // follows.
        super.onResume();

        isLocationEnable();

        Globally.checkConnection = Globally.isInternetOn(getApplicationContext());

        Globally.TAB_NUMBER = 0;
        TabAct.tabHost.getTabWidget().setVisibility(View.VISIBLE);

        searchField.setText("");

        // A pending "chat" value switches to tab 2 and is cleared, and no search runs.
        if (Globally.tabNumber.equals("chat")) {

            TabAct.tabHost.setCurrentTab(2);
            Globally.tabNumber = "";
        } else {

            if (Globally.checkConnection) {

                if (!gps_enabled && !network_enabled) {

                    Globally.showGPSDisabledAlertToUser(SearchActivity.this);

                } else {
                    // With no posts loaded, the first visit follows the tab value, while later
                    // visits, after searchCall has set isFirst, send a radius search at once.
                    if (Globally.searchList.size() == 0) {

                        if (isFirst == false) {

                            if (Globally.tabNumber.equals("search")) {

                                searchCall(true);

                            } else if (Globally.tabNumber.equals("searchProfile")) {

                                searchStatus = "radius";
                                messageCount = 0;
                                searchWithLocation(radius, "", String.valueOf(latitude), String.valueOf(longitude), true, messageCount);
                            }

                        } else {

                            searchStatus = "radius";
                            messageCount = 0;
                            searchWithLocation(radius, "", String.valueOf(latitude), String.valueOf(longitude), true, messageCount);
                        }

                    } else {

                        // With posts already loaded, a reload happens only when IS_DELETE is set;
                        // the list is emptied, reloaded from page 0, and the flag is cleared.
                        if (Globally.IS_DELETE) {

                            Globally.searchList.clear();

                            if (Globally.tabNumber.equals("search")) {

                                searchCall(true);

                            } else if (Globally.tabNumber.equals("searchProfile")) {

                                searchStatus = "radius";
                                messageCount = 0;
                                searchWithLocation(radius, "", String.valueOf(latitude), String.valueOf(longitude), true, messageCount);
                            }

                            Globally.IS_DELETE = false;
                        }
                    }
                }

            } else {
                Globally.showMessage(SearchActivity.this, Globally.INTERNET_MSG);
            }
        }
    }

    public void hideKeyboard() {
        // The window token of searchField is used for both fields; both sit in this activity's
        // window, so either one's keyboard is closed.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

        searchField.setCursorVisible(false);
        userSearchField.setCursorVisible(false);
    }

    @Override
    public void onBackPressed() {

        // Logged-out users are sent to the login prompt, and this activity is finished.
        if (Globally.getUserID("user_id", getApplicationContext()).equals("") || Globally.getUserID("user_id", getApplicationContext()).length() == 0) {

            Globally.intent = new Intent(SearchActivity.this, AskLoginActivity.class);
            startActivity(Globally.intent);
            finish();

        } else {

            // In location mode back switches to tab 3; in user mode it only returns to location
            // mode.
            if (SearchType.equals("location")) {

                TabAct.tabHost.setCurrentTab(3);

            } else {

                backToLocationSearch();
            }
        }
    }

    /**
     * Posts a radius search 1700 ms later, which lets a first location fix reach onLocationChanged
     * before the coordinates are read; without a fix they are still 0.0.
     */
    void searchCall(final boolean loader) {

        if (Globally.checkConnection) {

            if (!gps_enabled && !network_enabled) {

                Globally.showGPSDisabledAlertToUser(SearchActivity.this);

            } else {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Runs only if the list is still empty when the delay ends, so posts
                        // loaded in the meantime are not replaced.
                        if (Globally.searchList.size() == 0) {
                            isFirst = true;
                            searchStatus = "radius";
                            messageCount = 0;
                            searchWithLocation(radius, "", String.valueOf(latitude), String.valueOf(longitude), loader, messageCount);
                        }
                    }
                }, 1700);

            }

        } else {
            Globally.showMessage(SearchActivity.this, Globally.INTERNET_MSG);
        }
    }

    /**
     * Builds the post query in the shared Globally.param list; a radius search passes an empty
     * "location" and real coordinates, while a text search passes only "location" and empties the
     * radius and coordinates.
     */
    void searchWithLocation(String searchRadius, String loc, String lat, String lon, boolean loader, int count) {

        Globally.param = new ArrayList<NameValuePair>();
        Globally.param.add(new BasicNameValuePair("uid", Globally.getUserID("user_id", getApplicationContext())));
        Globally.param.add(new BasicNameValuePair("radius", searchRadius));
        Globally.param.add(new BasicNameValuePair("location", loc));
        Globally.param.add(new BasicNameValuePair("lat", lat));
        Globally.param.add(new BasicNameValuePair("long", lon));
        Globally.param.add(new BasicNameValuePair("limit", String.valueOf(count)));

        // Sends the request with tag 100 and this activity as listener; loader decides whether a
        // loading indicator is shown.
        new MainAsyncTask(SearchActivity.this, Globally.SEARCH_TELNORO, 100, this, Globally.JSON, loader, Globally.param, "Loading ...").execute();
    }

    /**
     * Sends the name as the only parameter, "title"; the reply arrives in onPostSuccess as "search
     * user successfully" or "search failed".
     */
    void searchUserService(String title, boolean loader) {

        Globally.param = new ArrayList<NameValuePair>();
        Globally.param.add(new BasicNameValuePair("title", title));

        new MainAsyncTask(SearchActivity.this, Globally.SEARCH_USER, 100, this, Globally.JSON, loader, Globally.param, "Loading ...").execute();

    }

    @Override
    public void onPostSuccess(String result, int tag, boolean isJSONArray) {

        try {

            // The parsed reply is kept in Globally.obj, which setSearchedList reads, so that call
            // must follow this assignment for the same reply.
            Globally.obj = new JSONObject(result);

            STATUS = Globally.obj.getString("status");

            if (STATUS.equalsIgnoreCase("true")) {

                MESSAGE = Globally.obj.getString("Message");

                // Ends the refresh on whichever list the last pull started, or on the location
                // list when no pull has happened.
                if (refreshList.equals("user")) {

                    searchUserList.setRefreshDone();

                } else {
                    searchLocationList.setRefreshDone();
                }

                customProgressbar.stopLoading();

                // User results replace the whole list each time, since user search has no paging;
                // preLast is reset so scrolling can trigger again.
                if (MESSAGE.equalsIgnoreCase("search user successfully")) {

                    Globally.USER_ARRAY = (JSONArray) Globally.obj.get("data");

                    noPostsView.setVisibility(View.GONE);
                    searchUsers.clear();

                    preLast = 0;

                    for (int j = 0; j < Globally.USER_ARRAY.length(); j++) {

                        Globally.SEARCH_USER_JSON = (JSONObject) Globally.USER_ARRAY.get(j);

                        // Joins first and last name with one space; the second and fourth
                        // constructor values are left empty.
                        searchUserData = new ActivityMsgGetSet(Globally.SEARCH_USER_JSON.getString("id"), "", Globally.SEARCH_USER_JSON.getString("first_name") + " " + Globally.SEARCH_USER_JSON.getString("last_name"), "", Globally.SEARCH_USER_JSON.getString("date_created"), Globally.SEARCH_USER_JSON.getString("image"));

                        searchUsers.add(searchUserData);
                    }

                    searchUserAdapter = new SearchUserAdapter(SearchActivity.this, searchUsers);

                    searchUserList.setAdapter(searchUserAdapter);
                    searchUserAdapter.notifyDataSetChanged();

                } else if (MESSAGE.equalsIgnoreCase("log retrieved successfully!")) {

                    // "logo" holds a JSON object encoded as a string, so it is parsed again before
                    // "logo_image" is read and stored.
                    JSONObject LOGO_JSON = new JSONObject(Globally.obj.getString("logo").toString());

                    Globally.GET_USER_PROFILE = true;

                    Globally.setLogoImage("logo", LOGO_JSON.getString("logo_image").toString(), getApplicationContext());

                } else {

                    // Any other success message is treated as a page of posts; the place text is
                    // cleared first, which inserts 0 characters and sends no suggestion request.
                    searchField.setText("");
                    setSearchedList();
                }

            } else {

                // Failure replies still carry "Message", which decides which list is emptied.
                MESSAGE = Globally.obj.getString("Message").toString();

                if (MESSAGE.equalsIgnoreCase("search failed")) {

                    // A failed user search shows the empty-list text and binds an empty adapter to
                    // the user list.
                    noPostsView.setVisibility(View.VISIBLE);
                    searchUsers.clear();

                    try {
                        searchUserAdapter = new SearchUserAdapter(SearchActivity.this, searchUsers);
                        searchUserList.setAdapter(searchUserAdapter);
                        searchUserAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (MESSAGE.equalsIgnoreCase("user searched data failed to receive")) {

                    // Tells the user nothing matched and empties the post list when it holds any
                    // posts.
                    Globally.showMessage(SearchActivity.this, "No data matching your search");

                    if (Globally.searchList.size() > 0) {
                        Globally.searchList.clear();
                        searchAdapter = new FollowerWallAdapter(SearchActivity.this, Globally.searchList);
                        searchLocationList.setAdapter(searchAdapter);
                        searchAdapter.notifyDataSetChanged();
                    }
                } else if (MESSAGE.equalsIgnoreCase("search failed")) {

                    Globally.showMessage(SearchActivity.this, "No data matching your search");

                    if (Globally.searchList.size() > 0) {
                        Globally.searchList.clear();
                        searchAdapter = new FollowerWallAdapter(SearchActivity.this, Globally.searchList);
                        searchLocationList.setAdapter(searchAdapter);
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            }

        } catch (JSONException e) {
            // Malformed replies are only logged; the lists keep their previous contents.
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    void setSearchedList() {

        progressBar1.setVisibility(View.GONE);

        preLast = 0;
        try {

            // Counted before parsing, so the next page request already carries the new value: a
            // fresh search sent with 0 leaves 1 here, and the next scroll requests with 1.
            messageCount++;

            if (isClear) {
                Globally.searchList.clear();
            }

            isClear = true;

            // Lets onScroll make exactly one next-page request for this page.
            isDrag = true;

            JSONObject searchJson = new JSONObject(Globally.obj.get("data").toString());

            // "data" is read as a nested object holding "countmsg" and the "result" array.
            postStatus = searchJson.getString("countmsg").toString();

            Globally.SEARCH_ARRAY = (JSONArray) searchJson.get("result");

            for (int jj = 0; jj < Globally.SEARCH_ARRAY.length(); jj++) {

                Globally.SEARCH_USER_JSON = (JSONObject) Globally.SEARCH_ARRAY.get(jj);
                noPostsView.setVisibility(View.GONE);

                // Each post's comment array is passed on as its JSON text.
                Globally.SEARCH_COMMENTS_ARRAY = (JSONArray) Globally.SEARCH_USER_JSON.get("comments");

                // jj counts from 0 within this page, so every appended page starts its indexes at
                // 0 again.
                userData = new UserWallGetSetData(jj, Globally.SEARCH_USER_JSON.getString("user_id"), Globally.SEARCH_USER_JSON.getString("first_name") + " " + Globally.SEARCH_USER_JSON.getString("last_name"), Globally.SEARCH_USER_JSON.getString("user_image"), Globally.SEARCH_USER_JSON.getString("telnoro_id"), Globally.SEARCH_USER_JSON.getString("image"), Globally.SEARCH_USER_JSON.getString("title"), Globally.SEARCH_USER_JSON.getString("description"), Globally.SEARCH_USER_JSON.getString("location"), Globally.SEARCH_USER_JSON.getString("website"), Globally.SEARCH_USER_JSON.getString("date"), Globally.SEARCH_USER_JSON.getString("FavouriteCount"), Globally.SEARCH_COMMENTS_ARRAY.toString(), Globally.SEARCH_USER_JSON.getString("getFavouriteStatus"), Globally.SEARCH_USER_JSON.getString("getFlagStatus"));

                Globally.searchList.add(userData);

            }

            searchAdapter = new FollowerWallAdapter(SearchActivity.this, Globally.searchList);
            searchLocationList.setAdapter(searchAdapter);
            searchAdapter.notifyDataSetChanged();

            // Puts the scroll position saved before the request back, so an appended page does not
            // jump the list to the top.
            searchLocationList.onRestoreInstanceState(state);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostError(int errorCode, int tag) {
    }

    void setLayoutHeight(final ListView listView, final List<UserWallGetSetData> searchList) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                rowHeight = FollowerWallAdapter.layoutHeight;
                rowHeight = rowHeight + listView.getDividerHeight();
                mParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight * searchList.size());
                listView.setLayoutParams(mParam);

            }
        }, 500);
    }

    @Override
    public void onLocationChanged(Location location) {

        // Fixes update the coordinates until a geocoded address is found, after which they stay
        // fixed.
        if (isLocation == false) {

            latitude = location.getLatitude();
            longitude = location.getLongitude();

            latLng = new LatLng(latitude, longitude);

            try {

                Geocoder geocoder = new Geocoder(SearchActivity.this, Locale.getDefault());

                // Asks for at most one address for the current coordinates.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 num of possible location returned

                // An empty result makes get(0) throw, and a missing sub-admin area makes isEmpty
                // throw; both are caught below, isLocation stays false, and the next fix tries
                // again with the coordinates already updated.
                address = addresses.get(0).getAddressLine(0);

                address2 = addresses.get(0).getSubAdminArea();
                if (!address.isEmpty() && !address2.isEmpty()) {

                    isLocation = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates so this listener is not called after the activity is gone.
        locationManager.removeUpdates(this);
    }

    void isLocationEnable() {

        // Created once and reused by later calls from onResume.
        if (locationManager == null) {

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        // Without either location permission nothing is registered and both provider flags keep
        // their earlier values, false at first, so searches then show the GPS alert.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Updates come only from the network provider, with no minimum time or distance
            // between them.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

            try {
                // A failing provider check leaves that flag at its previous value.
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Closes the picker and keyboard, then sends a text search from page 0 when the trimmed field
     * is non-empty; empty text sends nothing.
     */
    void locationSearchCick() {

        distanceRadiusLay.setVisibility(View.GONE);
        hideKeyboard();

        if (Globally.checkConnection) {

            if (!searchField.getText().toString().trim().equals("")) {

                title = searchField.getText().toString().trim();
                // Records the text search so onScroll pages with the same title.
                searchStatus = "search";
                messageCount = 0;
                searchWithLocation("", title, "", "", true, messageCount);
            }

        } else {
            Globally.showMessage(SearchActivity.this, Globally.INTERNET_MSG);
        }
    }

    /**
     * Returns to location mode: hides the user field and list, drops the user results, and
     * restores the location controls and header text.
     */
    void backToLocationSearch() {

        userSearchField.setVisibility(View.GONE);
        userSearchField.setText("");

        if (searchUsers.size() > 0) {
            searchUsers.clear();
        }

        telnoroView.setText("Search");

        backLay.setVisibility(View.GONE);
        findUserLayout.setVisibility(View.VISIBLE);

        searchField.setVisibility(View.VISIBLE);
        editLay.setVisibility(View.VISIBLE);
        locationRadius.setVisibility(View.VISIBLE);

        searchUserList.setVisibility(View.GONE);
        searchLocationList.setVisibility(View.VISIBLE);

        SearchType = "location";

        noPostsView.setText("No Posts");

        hideKeyboard();

        // The empty-list text follows the post list, since that list is the one shown again.
        if (Globally.searchList.size() > 0) {
            noPostsView.setVisibility(View.INVISIBLE);

        } else {

            noPostsView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Switches to user mode by hiding the location controls and picker and showing the user field
     * and list, with "No User" as the empty text.
     */
    void searchUser() {

        userSearchField.setVisibility(View.VISIBLE);

        backLay.setVisibility(View.VISIBLE);
        findUserLayout.setVisibility(View.GONE);

        searchField.setVisibility(View.GONE);
        editLay.setVisibility(View.GONE);
        locationRadius.setVisibility(View.GONE);

        searchUserList.setVisibility(View.VISIBLE);
        searchLocationList.setVisibility(View.GONE);

        progressBar1.setVisibility(View.GONE);

        SearchType = "user";

        noPostsView.setText("No User");
        telnoroView.setText("Search Users");

        hideKeyboard();

        isopenRadiuslay = false;
        distanceRadiusLay.setVisibility(View.GONE);

        // The empty-list text follows the user results still held, usually none after
        // backToLocationSearch has cleared them.
        if (searchUsers.size() > 0) {

            noPostsView.setVisibility(View.INVISIBLE);

        } else {

            noPostsView.setVisibility(View.VISIBLE);
        }

    }

    // ############# CUSTOM LOADER ###################
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Bottom detection: with firstVisibleItem 5 and 5 rows visible out of 10, lastItem is 10,
        // which equals totalItemCount, so the next page may be requested.
        lastItem = firstVisibleItem + visibleItemCount;

        if (lastItem == totalItemCount) {
            if (preLast != lastItem) {

                // Both lists share this listener, but the saved position is always taken from the
                // post list.
                state = searchLocationList.onSaveInstanceState();

                preLast = lastItem;

                if (isDrag) {

                    // Another page is requested only when the last page said "Continue"; it
                    // repeats the current radius or text query with the current messageCount and
                    // appends the result.
                    if (postStatus.equalsIgnoreCase("Continue")) {

                        // The footer progress stays visible until setSearchedList hides it.
                        progressBar1.setVisibility(View.VISIBLE);

                        if (searchStatus.equalsIgnoreCase("radius")) {

                            isClear = false;
                            searchWithLocation(radius, "", String.valueOf(latitude), String.valueOf(longitude), false, messageCount);

                        } else if (searchStatus.equalsIgnoreCase("search")) {

                            isClear = false;
                            searchWithLocation("", title, "", "", false, messageCount);
                        }

                    } else {
                        // Without more pages, "No more posts" is shown only in location mode and
                        // only when more than one post is listed.
                        if (Globally.searchList.size() > 1) {
                            if (SearchType.equals("location")) {
                                Globally.showMessage(SearchActivity.this, "No more posts");
                            }
                        }
                    }

                    // Blocks further requests until the next page has been parsed.
                    isDrag = false;
                }

            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Ends the refresh on the pulled list and stops the spinner 6000 ms later, whether or not a
     * reply has arrived.
     */
    void hideRefreshListView() {

        new Handler().postDelayed(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {

                if (refreshList.equals("user")) {

                    searchUserList.setRefreshDone();
                } else {
                    searchLocationList.setRefreshDone();
                }

                customProgressbar.stopLoading();

            }
        }, 6000);
    }

    // Fetches place autocomplete suggestions for the typed location text.
    class autocompletePlaces extends AsyncTask<String, String, ArrayList<String>> {

        /**
         * Reads searchstring when the task runs, so a task started earlier can send text typed
         * later.
         */
        @Override
        protected ArrayList<String> doInBackground(String... params) {

            ArrayList<String> places = new ArrayList<String>();
            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The field text is URL-encoded and sent as "input", asking only for geocode
                // matches in English.
                HttpPost httppost = new HttpPost(
                        Globally.MAPS_URL + "place/autocomplete/json?input="
                                + URLEncoder.encode(searchstring, "UTF-8")
                                + "&types=geocode&language=En&key=YOUR_API_KEY");

                HttpResponse response = httpClient.execute(httppost);
                HttpEntity entity = response.getEntity();

                InputStream instream = entity.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));

                StringBuilder sb = new StringBuilder();

                String line = null;

                // Reads the whole reply line by line into one string before parsing.
                while ((line = reader.readLine()) != null) {

                    sb.append(line + "\n");
                }
                instream.close();

                json = sb.toString();

                JSONObject placesJson = new JSONObject(json);

                JSONArray jsonArray = placesJson.getJSONArray("predictions");

                // Collects the "description" text of each prediction in reply order.
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);
                    String description = object.getString("description");

                    places.add(description);
                }

            } catch (Exception e) {
            }
            // Any network or parsing failure is swallowed and yields an empty list, so no
            // suggestions appear.
            return places;
        }

        @Override
        protected void onPostExecute(ArrayList<String> places) {

            // Each finished task binds a fresh adapter to the field, so the suggestions shown come
            // from whichever task finishes last.
            Globally.placesAdapter = new ArrayAdapter<String>(SearchActivity.this, R.layout.places_custom, R.id.text1);
            searchField.setAdapter(Globally.placesAdapter);

            for (String string : places) {
                Globally.placesAdapter.add(string);
                Globally.placesAdapter.notifyDataSetChanged();

            }
            super.onPostExecute(places);
        }

    }
}
