/*
 * Shows the settings menu, sends each row to another screen, and handles logout. Tapping logout
 * opens a confirm dialog. Yes checks the connection and posts the stored user id through
 * MainAsyncTask. onPostSuccess parses the reply, and on the expected success message clearUserData
 * empties the stored user values and static state, then restarts at AskLoginActivity in a fresh
 * task. Login state lives in Globally's stored values and static fields, which the other screens
 * also read.
 */
package com.telnoro.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.telnoro.app.globalFiles.Globally;
import com.telnoro.app.jsonParser.MainAsynListener;
import com.telnoro.app.jsonParser.MainAsyncTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SettingActivity extends Activity implements MainAsynListener<String>{
	ScrollView settingScroll;
	Button logoutBtn;
	RelativeLayout backBtn,editProfileLay,acntSettingLay,privacyLay,termsServiceLay,aboutLay;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after content is
		// added throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setContentView(R.layout.act_setting);
		getId();
	}
	
	/**
	 * Must run after setContentView, or findViewById returns null and the setBackgroundResource
	 * calls fail.
	 */
	void getId(){
		backBtn=(RelativeLayout)findViewById(R.id.backLay);
		editProfileLay=(RelativeLayout)findViewById(R.id.editProfileLay);
		acntSettingLay=(RelativeLayout)findViewById(R.id.acntSettingLay);
		privacyLay=(RelativeLayout)findViewById(R.id.privacyLay);
		termsServiceLay=(RelativeLayout)findViewById(R.id.termsServiceLay);
		aboutLay=(RelativeLayout)findViewById(R.id.aboutLay);
		settingScroll=(ScrollView)findViewById(R.id.settingScroll);		
		logoutBtn=(Button)findViewById(R.id.logoutBtn);
		logoutBtn.setBackgroundResource(R.drawable.logout_new);
		backBtn.setBackgroundResource(R.drawable.login_btn_hover);
		editProfileLay.setBackgroundResource(R.drawable.setting_selector);
		acntSettingLay.setBackgroundResource(R.drawable.setting_selector);
		privacyLay.setBackgroundResource(R.drawable.setting_selector);
		termsServiceLay.setBackgroundResource(R.drawable.setting_selector);	
		aboutLay.setBackgroundResource(R.drawable.setting_selector);
		settingScroll.setVerticalScrollBarEnabled(false);
		
	}
	/**
	 * Dispatches on the clicked view's id. The privacy, terms and about rows all open
	 * TermsConditionsActivity and differ only in the "stat" extra. Logout does not act at once but
	 * asks for confirmation first.
	 */
	public void onButtonClick(View v){
		switch (v.getId()) {
		case R.id.backLay:
			finish();
		break;
		case R.id.editProfileLay:
			intent=new Intent(SettingActivity.this, EditProfileActivity.class);
			startActivity(intent);
		break;
		case R.id.acntSettingLay:
			intent=new Intent(SettingActivity.this, AccountSettingActivity.class);
			startActivity(intent);
		break;
		case R.id.privacyLay:
			intent=new Intent(SettingActivity.this, TermsConditionsActivity.class);
			intent.putExtra("stat", "policy");
			intent.putExtra("site", "aa");
			startActivity(intent);
		break;
		case R.id.termsServiceLay:
			intent=new Intent(SettingActivity.this, TermsConditionsActivity.class);
			intent.putExtra("stat","terms" );
			intent.putExtra("site", "aa");
			startActivity(intent);
		break;
		case R.id.aboutLay:
		    intent=new Intent(SettingActivity.this, TermsConditionsActivity.class);
			intent.putExtra("stat","about" );
			intent.putExtra("site", "aa");
			startActivity(intent);			
		break;
		case R.id.logoutBtn:
			logoutAlert(SettingActivity.this,"Logout !", "Are you sure to want logout ?");
		break;
		}
	}
	@Override
	public void onPostSuccess(String result, int tag, boolean isJSONArray) {
		try {
			Globally.obj=new JSONObject(result);
			Globally.STATUS=Globally.obj.getString("status");
			if(Globally.STATUS.equalsIgnoreCase("true")){
				Globally.MESSAGE=Globally.obj.getString("Message");
				if(Globally.MESSAGE.equalsIgnoreCase("logout succesfully!")){
					Globally.showMessage(SettingActivity.this,"Logout successfully !");					
					clearUserData();
				}
			}
		} catch (Exception e) {
			Globally.showMessage(SettingActivity.this,e.getMessage());
		}
	}

	@Override
	public void onPostError(int errorCode, int tag) {
	}
	@Override
	protected void onResume() {
		super.onResume();		
		// Refreshes the shared connectivity flag each time the screen comes back to the
		// foreground.
		Globally.checkConnection=Globally.isInternetOn(SettingActivity.this);
	}

	/*********************** Logout API Calling*****************************/
		public void logoutUser(){
			// Globally.param is a shared static list, replaced here by a fresh one that holds only
			// the stored user id.
			Globally.param =new ArrayList<NameValuePair>();
			Globally.param.add(new BasicNameValuePair("user_id",Globally.getUserID("user_id",this)));
			new MainAsyncTask(SettingActivity.this, Globally.LOGOUT_TELNORO, 100, SettingActivity.this, Globally.JSON, true, Globally.param,"Loading ...").execute();

		}
		
	/**
	 * The dialog is not cancelable, so Back or an outside tap cannot close it. Yes checks
	 * connectivity again at that moment instead of trusting the onResume value, and calls
	 * logoutUser only when online; otherwise it shows the internet message.
	 */
	void logoutAlert(Context context, String title, String subTitle) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(subTitle).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Globally.checkConnection = Globally.isInternetOn(SettingActivity.this);
							if(Globally.checkConnection){
								logoutUser();				
							dialog.dismiss();
							}else{
								Globally.showMessage(SettingActivity.this,Globally.INTERNET_MSG);		
							}
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	void clearUserData(){
		// SplashActivity sends the user to AskLoginActivity only when regStatus is not "true" and
		// user_id is empty, so both are cleared here.
		Globally.setRegStatus("regStatus", "", SettingActivity.this);
		Globally.setuserID("user_id", "", SettingActivity.this);				
		Globally.setuserName("username", "", SettingActivity.this);
		Globally.setEmail("email", "", SettingActivity.this);
		Globally.setUserProfile("firstName", "", "lastName", "", "about", "", "website", "", "location", "", "image", "", SettingActivity.this);
		// These static flags and lists outlive this activity, so they are reset by hand.
		Globally.isFollow=false;
		Globally.IS_LOCAL=false;
		Globally.GET_USER_PROFILE=false;
		Globally.tabNumber="";		
		Globally.userList.clear();
		ProfileActivity.followerList.clear();
		Globally.intent=new Intent(SettingActivity.this, AskLoginActivity.class);
		// NEW_TASK with CLEAR_TASK removes every activity in the current task, so Back from the
		// login prompt cannot return to signed-in screens.
		Globally.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(Globally.intent);			
		finish();
	}
}
