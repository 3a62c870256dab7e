/*
 * Collects the sign-up form, checks it on the device and posts it to the registration endpoint.
 * The create button leads to applyFieldsCounditions, which checks the fields in a fixed order and
 * only then calls registerUser. MainAsyncTask sends the form and reports back to onPostSuccess,
 * which stores the returned id, username and email through Globally and opens TabAct on the
 * profile tab. Cursors stay hidden until a field is touched, and touching the scroll area hides
 * the keyboard and cursors again.
 */
package com.telnoro.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnoro.app.globalFiles.Globally;
import com.telnoro.app.jsonParser.MainAsynListener;
import com.telnoro.app.jsonParser.MainAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SignupActivity extends Activity implements MainAsynListener<String>{
	RelativeLayout backBtn;
	Button createAcntBtn;
	ScrollView signupScroll;
	EditText  firstNameField,lastNameField,emailAddressField,userNameField,passwordField,confirmPasswordField;
	TextView loginNowView;
	JSONObject jsonData;
	List<NameValuePair> param;
	/**
	 * Hold the status and Message fields of the latest server reply.
	 */
	String status="",message="";
	String CheckEmail="";
	/**
	 * Must match the whole string. It takes a local part of letters, digits, dot, underscore or
	 * hyphen, then an @, a first domain label, optional further labels, and finally one or more
	 * dots followed by a letters-only ending. Text with no dot after the @, or with a digit after
	 * the last dot, fails.
	 */
	String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.+[a-zA-Z0-9-]+)*\\.+[a-zA-Z]+";
	Pattern ePattern ;
	Matcher eMatcher;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_signup);
		getId();
	}

	@SuppressLint("ClickableViewAccessibility")
	void getId(){
		backBtn=(RelativeLayout)findViewById(R.id.backBtnLay);
		createAcntBtn=(Button)findViewById(R.id.createAccBtn);
		firstNameField=(EditText)findViewById(R.id.firstNameField);
		lastNameField=(EditText)findViewById(R.id.lastNameField);
		emailAddressField=(EditText)findViewById(R.id.emailAddField);
		userNameField=(EditText)findViewById(R.id.userNameField);
		passwordField=(EditText)findViewById(R.id.passwordField);
		confirmPasswordField=(EditText)findViewById(R.id.confirmPasswordField);
		signupScroll=(ScrollView)findViewById(R.id.signupScroll);
		loginNowView=(TextView)findViewById(R.id.loginNowView);
		backBtn.setBackgroundResource(R.drawable.back_btn_hover);
		createAcntBtn.setBackgroundResource(R.drawable.blue_btn_selector);
		signupScroll.setVerticalScrollBarEnabled(false);

		/**********************Setting  Typeface  *****************************************************/

		Globally.PT_SANS_STYLE=Typeface.createFromAsset(getAssets(), Globally.PT_SANS_FONT);
		// Both typefaces are kept in static fields on Globally; only the regular style is applied
		// to the views below.
		Globally.PT_SANS_BOLD_STYLE=Typeface.createFromAsset(getAssets(), Globally.PT_SANS_BOLD);
		firstNameField.setTypeface(Globally.PT_SANS_STYLE);
		lastNameField.setTypeface(Globally.PT_SANS_STYLE);
		emailAddressField.setTypeface(Globally.PT_SANS_STYLE);
		userNameField.setTypeface(Globally.PT_SANS_STYLE);
		passwordField.setTypeface(Globally.PT_SANS_STYLE);
		confirmPasswordField.setTypeface(Globally.PT_SANS_STYLE);
		createAcntBtn.setTypeface(Globally.PT_SANS_STYLE);
		// The first field starts with its cursor hidden; each touch listener below turns its own
		// field's cursor back on.
		firstNameField.setCursorVisible(false);
		// Connectivity is checked once, at creation, and applyFieldsCounditions reads this stored
		// value instead of checking again on submit.
		Globally.checkConnection=Globally.isInternetOn(getApplicationContext());
		
		loginNowView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i1=new Intent(SignupActivity.this,LoginActivity.class);
				startActivity(i1);
				finish();
			}
		});
		// Returning false leaves the touch unconsumed, so the EditText still takes focus and opens
		// the keyboard as usual.
		firstNameField.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				firstNameField.setCursorVisible(true);
				return false;
			}
		});
		lastNameField.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				lastNameField.setCursorVisible(true);
				return false;
			}
		});
		emailAddressField.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				emailAddressField.setCursorVisible(true);
				return false;
			}
		});
		// Holds the field's text at creation time; applyFieldsCounditions reads the field again
		// before matching.
		CheckEmail=emailAddressField.getText().toString().trim();
		userNameField.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userNameField.setCursorVisible(true);
				return false;
			}
		});
		passwordField.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				passwordField.setCursorVisible(true);
				return false;
			}
		});
		confirmPasswordField.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				confirmPasswordField.setCursorVisible(true);
				return false;
			}
		});
		// Any touch on the scroll area, scrolling included, hides the keyboard and cursors;
		// returning false lets the ScrollView still scroll.
		signupScroll.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

	}
	public void onButtonClick(View v){
		switch (v.getId()) {
		case R.id.backBtnLay:
			firstScreen();
			break;
		case R.id.createAccBtn:
			applyFieldsCounditions();		
			break;
		}
	}

	/**
	 * finish removes the sign-up screen so it does not stay under AskLoginActivity.
	 */
	void firstScreen(){
		Intent i=new Intent(SignupActivity.this, AskLoginActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Uses the same "tab" extra value, profile, that SplashActivity sets for a signed-in user.
	 */
	void homeScreen(){
		Intent i=new Intent(SignupActivity.this, TabAct.class);
		i.putExtra("tab", "profile");
		startActivity(i);
		finish();
	}

	@Override
	public void onBackPressed() {
		firstScreen();
	}

	/**
	 * Hides the soft keyboard using each field's window token and turns off every cursor that the
	 * touch listeners turned on.
	 */
	public void hideKeyboard(){
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(firstNameField.getWindowToken(),0);
		imm.hideSoftInputFromWindow(lastNameField.getWindowToken(),0);
		imm.hideSoftInputFromWindow(emailAddressField.getWindowToken(),0);
		imm.hideSoftInputFromWindow(userNameField.getWindowToken(),0);
		imm.hideSoftInputFromWindow(passwordField.getWindowToken(),0);
		imm.hideSoftInputFromWindow(confirmPasswordField.getWindowToken(),0);
		firstNameField.setCursorVisible(false);
		lastNameField.setCursorVisible(false);
		emailAddressField.setCursorVisible(false);
		userNameField.setCursorVisible(false);
		passwordField.setCursorVisible(false);
		confirmPasswordField.setCursorVisible(false);
	}

	void registerUser(){
		// Each field's raw text is sent untrimmed. device_id is the value SplashActivity read from
		// stored preferences, and it may be an empty string.
		param=new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("first_name",firstNameField.getText().toString()));
		param.add(new BasicNameValuePair("last_name",lastNameField.getText().toString()));
		param.add(new BasicNameValuePair("email",emailAddressField.getText().toString()));
		param.add(new BasicNameValuePair("username",userNameField.getText().toString()));
		param.add(new BasicNameValuePair("password",passwordField.getText().toString()));
		param.add(new BasicNameValuePair("device_id",Globally.registrationId));
        param.add(new BasicNameValuePair("device_type","Android"));
		new MainAsyncTask(SignupActivity.this, Globally.USER_REGISTRATION, 100, SignupActivity.this, Globally.JSON, true, param,"Loading ...").execute();
	}

	/**
	 * Checks stop at the first failure. If all six fields are empty, one toast appears. Otherwise
	 * the first empty field in form order gets an inline error. For example, with only the first
	 * name filled, lastNameField gets "Enter last name" and nothing else is flagged. A field
	 * holding only spaces counts as filled.
	 */
	void applyFieldsCounditions() {
		if (Globally.checkConnection) {
			if (firstNameField.getText().toString().isEmpty()
					&& lastNameField.getText().toString().isEmpty()
					&& emailAddressField.getText().toString().isEmpty()
					&& userNameField.getText().toString().isEmpty()
					&& passwordField.getText().toString().isEmpty()
					&& confirmPasswordField.getText().toString().isEmpty()) {
				Globally.showMessage(SignupActivity.this,
						"Please fill your fields first");
			} else if (firstNameField.getText().toString().isEmpty()) {
				firstNameField.setError("Enter first name");
			} else if (lastNameField.getText().toString().isEmpty()) {
				lastNameField.setError("Enter last name");
			} else if (emailAddressField.getText().toString().isEmpty()) {
				emailAddressField.setError("Enter email address");
			} else if (userNameField.getText().toString().isEmpty()) {
				userNameField.setError("Enter user name");
			} else if (passwordField.getText().toString().isEmpty()) {
				passwordField.setError("Enter password");
			} else if (confirmPasswordField.getText().toString().isEmpty()) {
				confirmPasswordField.setError("Enter confirm password");
			} else {
				/********** Applying conditions to validate Email address *******************/
				CheckEmail=emailAddressField.getText().toString();
				// Runs only when every field is non-empty. The email is matched first, then the
				// passwords are compared exactly, case included. registerUser runs only if both
				// checks pass.
				ePattern = Pattern.compile(emailPattern);
				eMatcher=ePattern.matcher(CheckEmail);
				if(eMatcher.matches()){
					if(confirmPasswordField.getText().toString().equals(passwordField.getText().toString()))
					{
						registerUser();
					}
					else
					{
						confirmPasswordField.setError("Password does not match");
					}
				}else
				{
					emailAddressField.setError("Invalid email address");
				}
			}

		} else {

			Globally.showMessage(SignupActivity.this, Globally.INTERNET_MSG);
		}
	}

	@Override
	public void onPostSuccess(String result, int tag, boolean isJSONArray) {
		try {
			Globally.obj=new JSONObject(result);
			status=Globally.obj.getString("status");
			message=Globally.obj.getString("Message");
			if(status.equals("true")){
				if(message.equalsIgnoreCase("User Registered successfully !")){
					Globally.setRegStatus("regStatus", status,SignupActivity.this);	
					jsonData=new JSONObject(Globally.obj.getString("user_id"));					
					Globally.setuserID("user_id", jsonData.getString("id").toString(),SignupActivity.this);
					Globally.setuserName("username", jsonData.getString("username").toString(),SignupActivity.this);
					Globally.setEmail("email", jsonData.getString("email").toString(),SignupActivity.this);
				Globally.showMessage(SignupActivity.this,"Registered Successfully");
				homeScreen();
				}
				}else if (status.equals("false")){
				if(message.equalsIgnoreCase("User already registered !")){
					Globally.showMessage(SignupActivity.this,"User already registered !");
				}else
					Globally.showMessage(SignupActivity.this,"Registration Failed");
			}		
		} catch (Exception e) {
			e.printStackTrace();		
		}
	}

	@Override
	public void onPostError(int errorCode, int tag) {
	}

}
