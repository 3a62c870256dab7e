/*
 * Signs a user in either with a username and password or through Facebook, then saves the returned
 * account fields and opens the tab screen. Both paths fill the shared Globally.param list and
 * start a MainAsyncTask with this activity as listener. Every successful reply comes back through
 * onPostSuccess into outPutMsg, which tells the flows apart by the server's Message text. The
 * Facebook path depends on onActivityResult passing results to callbackManager, after which a
 * Graph "me" request fills the name, email and image fields that FacebookLogin sends. A
 * forgot-password dialog sends an email address through the same task and reply handler.
 */
package com.telnoro.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.telnoro.app.globalFiles.Globally;
import com.telnoro.app.jsonParser.MainAsynListener;
import com.telnoro.app.jsonParser.MainAsyncTask;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements MainAsynListener<String> {
	
	EditText userNameField, passwordField;
	RelativeLayout backBtn,facebookBtn;
	FileBody fileBody;
	Button loginBtn, signUpButton;
	TextView forgotPass;
	ScrollView loginScroll;
	InputMethodManager imm;
	LoginButton loginButton;
	ImageView fbImage;
	
	/**
	 * Created in onCreate before getId registers the LoginButton callback on it, so that order
	 * must be kept.
	 */
	CallbackManager callbackManager;
	
	String status = "";
	String message = "";
	/**
	 * Filled by the Graph callback and read both by FacebookLogin and by the Facebook branch of
	 * outPutMsg; each starts empty.
	 */
	String firstName = "";
	String lastName = "";
	String userEmail = "";
	String fbID = "";
	String userImage = "";
	String root = "";
	String fname = "";
	String localImage = "";
	String CheckEmail = "";
	/**
	 * Needs a local part, an '@', and a domain with at least one dot before a final run of
	 * letters, so an input like a@b fails to match.
	 */
	String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.+[a-zA-Z0-9-]+)*\\.+[a-zA-Z]+";
	
	Random generator = new Random();
	Bitmap imageBitmap;
	Bitmap imageBit;
	File myDir;
	File file;
	JSONObject eventJsonObj;
	Matcher eMatcher;
	Pattern ePattern;
	
	boolean isLogin = false;
	boolean facebookIsIn = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The SDK is set up before setContentView inflates the layout that holds the LoginButton.
		FacebookSdk.sdkInitialize(getApplicationContext());
	    callbackManager = CallbackManager.Factory.create();

		setContentView(R.layout.act_login);
		// Above Gingerbread, lifts all StrictMode thread checks for the main thread, so disk or
		// network calls made there are not flagged.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		getId();
		showHashKey(getApplicationContext());
		forgotPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				forgotPassword();
				
			}
		});
	    
	
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void getId() {
		userNameField = (EditText) findViewById(R.id.userNameLogin);
		passwordField = (EditText) findViewById(R.id.passwordLogin);
		forgotPass = (TextView) findViewById(R.id.forgotPass);
		facebookBtn = (RelativeLayout) findViewById(R.id.facebookLayout);
		loginButton = (LoginButton)findViewById(R.id.fb_login);
	    // onSuccess only runs once callbackManager receives the login result through
	    // onActivityResult; cancel and error leave the screen unchanged.
	    loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
	        @Override
	        public void onSuccess(LoginResult loginResult) {
	        	GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,GraphResponse response) {
						Log.v("LoginActivity", object.toString());
						try {
							// The picture URL is built from the Facebook id alone, so it is set
							// even if the name fields below fail to parse.
							userImage = "https://graph.facebook.com/"+object.getString("id")+"/picture?type=large";

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// If first_name or last_name is missing, the rest of this block is skipped
						// and those fields keep their earlier values; a missing email is caught on
						// its own, so the names are still kept.
						try {
							fbID = object.getString("id");
							firstName = object.getString("first_name");
							lastName = object.getString("last_name");
							try {
								userEmail = object.getString("email");

							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// =========call Login=========
						FacebookLogin();
					}
	        	});
	        	Bundle parameters = new Bundle();
	        	// Lists the profile fields the Graph request should return; only id, first_name,
	        	// last_name and email are read above.
	        	parameters.putString("fields","id,name,email,gender, birthday,age_range,first_name,last_name");
	        	request.setParameters(parameters);
	        	request.executeAsync();
	        }
	        @Override
	        public void onCancel() {
	        }
	        @Override
	        public void onError(FacebookException exception) {
	        }
	    });
		loginBtn = (Button) findViewById(R.id.loginBtn);
		backBtn = (RelativeLayout) findViewById(R.id.backLayLogin);
		loginScroll = (ScrollView) findViewById(R.id.loginScroll);
		signUpButton = (Button) findViewById(R.id.signUpButton);
		fbImage = (ImageView)findViewById(R.id.fbImage);

		loginScroll.setVerticalScrollBarEnabled(false);
		
		// Fonts are stored in static Globally fields, so every screen that reads them shares these
		// instances.
		Globally.PT_SANS_STYLE = Typeface.createFromAsset(LoginActivity.this.getAssets(),
				Globally.PT_SANS_FONT);
		Globally.PT_SANS_BOLD_STYLE = Typeface.createFromAsset(getAssets(),
				Globally.PT_SANS_BOLD);
		
		userNameField.setTypeface(Globally.PT_SANS_STYLE);
		passwordField.setTypeface(Globally.PT_SANS_STYLE);
		loginBtn.setTypeface(Globally.PT_SANS_STYLE);
		signUpButton.setTypeface(Globally.PT_SANS_BOLD_STYLE);
		
		loginBtn.setBackgroundResource(R.drawable.blue_btn_selector);
		backBtn.setBackgroundResource(R.drawable.login_btn_hover);
		
		// Cursors stay hidden until a field is touched; the touch listeners below show them and
		// hideKeyboard hides them again.
		userNameField.setCursorVisible(false);
		passwordField.setCursorVisible(false);
		facebookBtn.setBackgroundResource(R.drawable.fb_selector);

	// Cached connection state read by onClick and the forgot-password dialog; onResume refreshes
	// it.
	Globally.checkConnection = Globally.isInternetOn(getApplicationContext());
    
    userNameField.setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			userNameField.setCursorVisible(true);
			// Returning false lets the EditText still handle the touch and take focus.
			return false;
		}
	});
    
    passwordField.setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			passwordField.setCursorVisible(true);
			return false;
		}
	});
    
    loginScroll.setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on the scroll area closes the keyboard; returning false keeps scrolling
			// working.
			hideKeyboard();
			return false;
		}
	});
 }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward the LoginButton callback would never receive the Facebook result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Dispatches clicks by view id to navigation, field validation, sign-up or the Facebook login.
	 */
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.backLayLogin:
			firstScreen();
			break;

		case R.id.loginBtn:
			if (Globally.checkConnection) {
				// Both fields empty gives one general message; otherwise the first empty field
				// gets an inline error, e.g. username "a" with an empty password marks only the
				// password field.
				if ((userNameField.getText().toString().isEmpty())
						&& (passwordField.getText().toString().isEmpty())) {
					Globally.showMessage(LoginActivity.this,
							"Check your fields first");
				} else {
					if (userNameField.getText().toString().isEmpty()) {
						userNameField.setError("Enter username");
					} else if (passwordField.getText().toString().isEmpty()) {
						passwordField.setError("Enter password");
					} else {
						loginUser();
					}
				}
			} else {
				Globally.showMessage(LoginActivity.this,
						Globally.INTERNET_MSG);
			}
			break;

		case R.id.signUpButton:
			Intent i = new Intent(LoginActivity.this, SignupActivity.class);
			startActivity(i);
			finish();
			break;
		
		case R.id.facebookLayout:
			// From Android M on, a missing storage permission makes this tap only request both
			// storage permissions with request code 5; the user must tap again after granting to
			// start the Facebook login.
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
				   if(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				     String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
				     requestPermissions( PERMISSIONS, 5);
				   }
				   else
				   {
						// The hidden LoginButton is clicked only when the registration id is
						// longer than two characters; otherwise the tap does nothing.
						if (Globally.registrationId.length()>2)
						{
						loginButton.performClick();	
						}

				   }  
				} else{
						if (Globally.registrationId.length()>2)
						{
						loginButton.performClick();	
						}
				}
			
			break;

		default:
			break;
		}

	}
	
	// Logs the SHA hash of each signing certificate, as used for the Facebook key hash
	public static void showHashKey(Context context) {
	// Reads this package's signatures by its fixed name, hashes each with SHA-1 and logs it
	// Base64-encoded at error level; a missing package or algorithm is only printed.
	try {
	PackageInfo info = context.getPackageManager().getPackageInfo(
	"com.telnoro.app", PackageManager.GET_SIGNATURES);
	for (Signature signature : info.signatures) {
	MessageDigest md = MessageDigest.getInstance("SHA");
	md.update(signature.toByteArray());
	Log.e("KeyHash:", "===KeyHash: "
	+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
	}
	} catch (PackageManager.NameNotFoundException e) {
	e.printStackTrace();
	} catch (NoSuchAlgorithmException e) {
	e.printStackTrace();
	}
}
	
	/**
	 * Opens AskLoginActivity and finishes this screen, so it is not left on the back stack.
	 */
	void firstScreen(){
		Intent i = new Intent(LoginActivity.this,
				AskLoginActivity.class);
		startActivity(i);
		finish();
	}
	
	@Override
	public void onBackPressed() {
	    // Back goes to AskLoginActivity instead of just closing this activity.
	    firstScreen();
	}
	
	void homeScreen()
	{
		Intent intent=new Intent(LoginActivity.this,TabAct.class);
		// The "tab" extra asks TabAct to open on its profile tab.
		intent.putExtra("tab", "profile");
		startActivity(intent);
		finish();
	}
	
	public void hideKeyboard()
    {
		// Hides the keyboard for either field, since it may belong to whichever one had focus.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userNameField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        userNameField.setCursorVisible(false);
    	passwordField.setCursorVisible(false);
    }
	
	void loginUser() {
		// A new list replaces the shared Globally.param so values from an earlier request are not
		// sent again.
		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("user", userNameField
				.getText().toString()));
		Globally.param.add(new BasicNameValuePair("pass", passwordField
				.getText().toString()));
		Globally.param.add(new BasicNameValuePair("device_id", Globally.registrationId));
		Globally.param.add(new BasicNameValuePair("device_type", "Android"));
		// Tag 100 is the value passed by every request this activity starts, so the reply is not
		// told apart by tag.
		new MainAsyncTask(LoginActivity.this, Globally.LOGIN, 100,
				LoginActivity.this, Globally.JSON, true, Globally.param,
				"Loading ...").execute();

	}
	
	/**
	 * Sends the Facebook profile fields with the device id; the server's answer is handled by the
	 * Facebook branch of outPutMsg.
	 */
	void FacebookLogin() {
		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("fb_id", fbID));
		Globally.param.add(new BasicNameValuePair("first_name", firstName));
		Globally.param.add(new BasicNameValuePair("last_name", lastName));
		Globally.param.add(new BasicNameValuePair("email", userEmail));
		Globally.param.add(new BasicNameValuePair("image", userImage));
		Globally.param.add(new BasicNameValuePair("device_id", Globally.registrationId));
		Globally.param.add(new BasicNameValuePair("device_type", "Android"));
		new MainAsyncTask(LoginActivity.this, Globally.FB_LOGIN, 100,
				LoginActivity.this, Globally.JSON, true, Globally.param,
				"Loading ...").execute();

	}
	
	/**
	 * Builds a titleless dialog with a transparent background for entering an email address to
	 * reset the password.
	 */
	void forgotPassword() {
		final Dialog forgotPassDialog = new Dialog(LoginActivity.this);
		forgotPassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		forgotPassDialog.setContentView(R.layout.popup_forgot_password);
		forgotPassDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final EditText emailEdit = (EditText) forgotPassDialog
				.findViewById(R.id.emailField);
		Button okBtn = (Button) forgotPassDialog.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) forgotPassDialog.findViewById(R.id.cancelBtn);
		
		Globally.PT_SANS_STYLE = Typeface.createFromAsset(
				LoginActivity.this.getAssets(), Globally.PT_SANS_FONT);
		
		emailEdit.setTypeface(Globally.PT_SANS_STYLE);
		cancelBtn.setTypeface(Globally.PT_SANS_STYLE);
		okBtn.setTypeface(Globally.PT_SANS_STYLE);
    	
    	emailEdit.setCursorVisible(false);
    	
    	emailEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				emailEdit.setCursorVisible(true);
				return false;
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both tests reject the same empty text, so any non-empty input goes on to the
				// pattern check.
				if ((!emailEdit.getText().toString()
						.equals(""))&&(!emailEdit.getText().toString().isEmpty())) {
						
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
				    emailEdit.setCursorVisible(false);
				    
					CheckEmail = emailEdit.getText().toString();
					ePattern = Pattern.compile(emailPattern);
					eMatcher = ePattern.matcher(CheckEmail);
					
					if (eMatcher.matches()) {					
					if (Globally.checkConnection) {
						Globally.param = new ArrayList<>();
						Globally.param.add(new BasicNameValuePair("email",
								emailEdit.getText().toString()));
						new MainAsyncTask(LoginActivity.this,
								Globally.FORGOT_PASSWORD, 100,
								LoginActivity.this, Globally.JSON, true,
								Globally.param, "Loading ...").execute();
						// The dialog closes only after a request is sent; an invalid email or no
						// connection keeps it open with a message.
						forgotPassDialog.dismiss();
					} else {
						Globally.showMessage(LoginActivity.this,
								Globally.INTERNET_MSG);
					}
					}
					
					else {
						Globally.showMessage(LoginActivity.this,
								"Invalid email address.");
					}
				} else {
					Globally.showMessage(LoginActivity.this, "Enter email first");
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				
				imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
				emailEdit.setCursorVisible(false);
				forgotPassDialog.dismiss();
			}
		});
		forgotPassDialog.show();
	}

	
	@Override
	public void onPostSuccess(final String result, int tag, boolean isJSONArray) {
		outPutMsg(result);
	}

	@Override
	public void onPostError(int errorCode, int tag) {
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	// Re-checks connectivity whenever the screen returns, since onClick only reads the cached
    	// value.
    	Globally.checkConnection = Globally.isInternetOn(getApplicationContext());
    }

	/**
	 * Parses the reply into the shared Globally.obj; any JSON error or missing key is caught and
	 * printed, so a malformed reply changes nothing on screen.
	 */
	void outPutMsg(String msg) {
		try {
			Globally.obj = new JSONObject(msg);
			status = Globally.obj.getString("status");
			if (status.equals("true")) {

				message = Globally.obj.getString("Message");
				
				// Password login reply: saves the status, id, username and email from the "data"
				// object, then opens the tab screen.
				if (message.equalsIgnoreCase("User Login successfully !")) {
					Globally.showMessage(LoginActivity.this, "Login successfully !");
					Globally.setRegStatus("regStatus", status, LoginActivity.this);
					
					JSONObject jsonData = new JSONObject(Globally.obj
							.getString("data"));
					Globally.setuserID("user_id", jsonData.getString("id")
							.toString(), LoginActivity.this);
					Globally.setuserName("username", jsonData.getString(
							"username").toString(), LoginActivity.this);
					Globally.setEmail("email", jsonData.getString("email")
							.toString(), LoginActivity.this);

					homeScreen();
				}
				else if(message.equalsIgnoreCase("Login successfully !"))
					{
					// Facebook login reply: first saves the names and image taken from the Graph
					// response as the local profile, with empty about, website and location.
					Globally.setUserProfile("firstName", firstName, 
							"lastName", lastName, "about", "", 
							"website", "", "location", "", "image", userImage,
							LoginActivity.this);


					// This reply carries the user under "user_data" rather than "data" as in the
					// password branch.
					JSONObject jsonData = new JSONObject(Globally.obj
							.getString("user_data"));
					
					Globally.setRegStatus("regStatus", status, LoginActivity.this);
					Globally.setuserID("user_id", jsonData.getString("id")
							.toString(), LoginActivity.this);
					Globally.setuserName("username", jsonData.getString(
							"username").toString(), LoginActivity.this);
					Globally.setEmail("email", jsonData.getString("email")
							.toString(), LoginActivity.this);

				
					Globally.showMessage(LoginActivity.this, "Login successfully !");
					homeScreen();
					}
				else if (message
						.equals("New Password has been sent to your mail !")) {
					Globally.showMessage(LoginActivity.this,
							"New Password has been sent to your mail");
					}

			} else if (status.equals("false")) {
				Globally.showMessage(LoginActivity.this, "Login Failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
