/*
 * Shows the account settings screen, where a toggle turns push notifications on or off and a
 * dialog lets the user change their password. Both actions build the shared Globally.param list
 * and start a MainAsyncTask whose reply comes back to onPostSuccess on this activity. Both
 * requests use tag 100 and onPostSuccess ignores the tag, so it tells the two replies apart by the
 * server's "Message" text. While a notification request is in flight the toggle is made
 * unclickable, and a successful notification reply makes it clickable again. The stored
 * "noti_status" preference sets the toggle on open and is updated from each successful
 * notification reply.
 */
package com.telnoro.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.telnoro.app.globalFiles.Globally;
import com.telnoro.app.jsonParser.MainAsynListener;
import com.telnoro.app.jsonParser.MainAsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingActivity extends Activity implements MainAsynListener<String>{
	RelativeLayout passwordLay, backLayAccount;
	ToggleButton notificationBtn;
	Dialog changePass;
	InputMethodManager imm;
	/**
	 * Holds "0" or "1" once the toggle is used; the initial "false" is replaced in initView by the
	 * stored status.
	 */
	String status ="false";
	/**
	 * Notification status as confirmed by the server's reply, not as tapped by the user.
	 */
	String notify_status = "";
	/**
	 * Device id read from the "com.wall_deviceid" preferences; it is sent only when notifications
	 * are turned on.
	 */
	String registrationId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_account_setting);
		
		initView();
	}
	
	/**
	 * INITIALIZE ALL VIEW OBJECTS
	 */
	void initView(){
		passwordLay = (RelativeLayout) findViewById(R.id.passwordLay);
		backLayAccount = (RelativeLayout)findViewById(R.id.backLayAccount);
		notificationBtn = (ToggleButton) findViewById(R.id.notificationBtn);
		passwordLay.setBackgroundResource(R.drawable.setting_selector);
		backLayAccount.setBackgroundResource(R.drawable.login_btn_hover);
		
		// Connectivity is checked once, when the screen opens; the toggle listener reads this
		// stored flag, so a later change in connectivity is not seen while this screen stays open.
		Globally.checkConnection = Globally.isInternetOn(getApplicationContext());
		status = Globally.getNotificationStatus("noti_status", getApplicationContext());
		System.out.println("status: "+ status);
		// Any stored value other than "0" shows the toggle as on.
		if(status.equals("0")){
			notificationBtn.setChecked(false);
		}else{
			notificationBtn.setChecked(true);
		}
		registrationId = getSharedPreferences("com.wall_deviceid", MODE_PRIVATE).getString("Device_Id", "");
		// The listener is attached after the setChecked calls above, so setting the initial state
		// does not send a request.
		notificationBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (Globally.checkConnection) {
                    if (isChecked) {
                        status = "1";
                        notificationOnOff(status,registrationId);
                    } else {
                    	status = "0";
                    	// Turning notifications off sends an empty device id.
                    	notificationOnOff(status,"");
                    }
                    // Blocks further taps until a successful reply re-enables the toggle in
                    // onPostSuccess.
                    notificationBtn.setClickable(false);
                } else {
                    // When offline, no request is sent and the toggle keeps the state the user
                    // just set.
                    Globally.showMessage(AccountSettingActivity.this,Globally.INTERNET_MSG);
                }
            }
        });
	}
	
	/**
	 * CLICK LISTNER FOR ALL VIEWS
	 * @param view
	 */
	public void onClick(View  view){
		// Dispatches by view id; taps on any other view do nothing.
		switch(view.getId()){
		case R.id.backLayAccount:
			finish();
		break;
		
		case R.id.passwordLay:
			changePass();
		break;
		}
	}
	
	/**
	 * CHANGE PASSWORD OPTION
	 */
	@SuppressLint("ClickableViewAccessibility")
	void changePass(){
		// A new dialog is built on every call and kept in changePass, so onPostSuccess dismisses
		// the most recently shown one.
		changePass = new Dialog(this);
		changePass.requestWindowFeature(Window.FEATURE_NO_TITLE);
		changePass.setContentView(R.layout.popup_account_setting);
		changePass.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final EditText oldPassEdit = (EditText) changePass.findViewById(R.id.oldPassEdit);
		final EditText newPassEdit = (EditText) changePass.findViewById(R.id.newPassEdit);
		final EditText confirmPassEdit = (EditText) changePass.findViewById(R.id.confirmPassEdit);
		Button okBtn = (Button) changePass.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) changePass.findViewById(R.id.cancelBtn);
		// Loads the font from assets into Globally's shared field before it is applied to the
		// dialog's fields and buttons.
		Globally.PT_SANS_STYLE = Typeface.createFromAsset(getAssets(), Globally.PT_SANS_FONT);
		
		oldPassEdit.setTypeface(Globally.PT_SANS_STYLE);
		newPassEdit.setTypeface(Globally.PT_SANS_STYLE);
		confirmPassEdit.setTypeface(Globally.PT_SANS_STYLE);
		cancelBtn.setTypeface(Globally.PT_SANS_STYLE);
		okBtn.setTypeface(Globally.PT_SANS_STYLE);

		/**
		 * ADD TOUCH LISTENER FOR EVERY TEXT EDIT
		 */
		oldPassEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch itself, so focus and
				// the keyboard work as usual.
				oldPassEdit.setCursorVisible(true);
				return false;
			}
		});
		newPassEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				newPassEdit.setCursorVisible(true);
				return false;
			}
		});
		confirmPassEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				confirmPassEdit.setCursorVisible(true);
				return false;
			}
		});

		/**
		 * UPDATE PASSWORD
		 */
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All three fields must be non-empty; a field holding only spaces counts as
				// filled.
				if(!oldPassEdit.getText().toString().equals("") && !newPassEdit.getText().toString().equals("") && !confirmPassEdit.getText().toString().equals("")){
					// New "abc1" with confirm "abc1" goes on to the request; "abc1" with "abc2"
					// clears both new-password fields and keeps the old password.
					if(newPassEdit.getText().toString().equals(confirmPassEdit.getText().toString())){
						imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(oldPassEdit.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(newPassEdit.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(confirmPassEdit.getWindowToken(), 0);
						oldPassEdit.setCursorVisible(false);
						newPassEdit.setCursorVisible(false);
						confirmPassEdit.setCursorVisible(false);
						// The dialog stays open here; onPostSuccess dismisses it when the server
						// confirms the update.
						changePassword(oldPassEdit.getText().toString(), newPassEdit.getText().toString());
					}else{
						confirmPassEdit.setText("");
						newPassEdit.setText("");
						Globally.showMessage(AccountSettingActivity.this, "Your new password and confirm password does not match");
					}
				}else{
					Globally.showMessage(AccountSettingActivity.this, "Please fill your all fields");
				}
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(oldPassEdit.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(newPassEdit.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(confirmPassEdit.getWindowToken(), 0);
				oldPassEdit.setCursorVisible(false);
				newPassEdit.setCursorVisible(false);
				confirmPassEdit.setCursorVisible(false);
				// Cancel sends no request; it only hides the keyboard and closes the dialog.
				changePass.dismiss();
			}
		});
		changePass.show();
	}

	/**
	 * GET THE SUCESS RESPONSE HERE
	 */
	@Override
	public void onPostSuccess(String result, int tag, boolean isJSONArray) {
		try {
			// The reply must hold both "status" and "Message", or getString throws a
			// JSONException, which is caught below and only printed.
			Globally.obj = new JSONObject(result);
			String STATUS = Globally.obj.getString("status");
			String MESSAGE = Globally.obj.getString("Message").toString();
			if (STATUS.equalsIgnoreCase("true")) {// TRUE
				// The match ignores case but not spacing, so the reply must carry the same
				// trailing space.
				if(MESSAGE.equalsIgnoreCase("notification status changed successfully ")){
					notify_status = Globally.obj.getString("notify_status").toString();
					// Same rule as initView: "0" means off, anything else means on.
					if(notify_status.equals("0")){
						notificationBtn.setChecked(false);
					}else{
						notificationBtn.setChecked(true);
					}
					// Stores the server-confirmed value so the next visit to this screen shows it.
					Globally.setNotificationStatus("noti_status", notify_status, this);
					notificationBtn.setClickable(true);
				}else if(MESSAGE.equalsIgnoreCase("Password updates Successfully!")){
					changePass.dismiss();
					Globally.showMessage(this, "Password updated successfully");
				}
			} else {// false
				// Other failure messages are not shown to the user.
				if(MESSAGE.equalsIgnoreCase("information not updated!")){
					Globally.showMessage(this, "Password not updated");
				}else if(MESSAGE.equalsIgnoreCase("Old Password You have Entered is Wrong !")){
					Globally.showMessage(this, "Old Password You have Entered is Wrong !");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPostError(int errorCode, int tag) {
		
	}
	
	/**
     * notification ON OFF
     * 
     * @param status
     * @param reg
     */
    void notificationOnOff(String status,String reg) {
    	// A fresh list replaces the shared Globally.param, so parameters from an earlier request
    	// do not carry over.
    	Globally.param = new ArrayList<>();
    	Globally.param.add(new BasicNameValuePair("user_id", Globally.getUserID("user_id",this)));
    	Globally.param.add(new BasicNameValuePair("status", status));
    	Globally.param.add(new BasicNameValuePair("device_id", reg));
    	
    	new MainAsyncTask(this, Globally.NOTIFICATION_SETTINGS, 100, this,Globally.JSON, false, Globally.param, "Loading ...").execute();
    }
	
	/**
	 * CHANGE PASSWORD OF USER
	 * @param oldPass
	 * @param newPass
	 */
	void changePassword(String oldPass, String newPass){
		Globally.param = new ArrayList<>();
		// This request sends the user id under "id", while the notification request sends it under
		// "user_id".
		Globally.param.add(new BasicNameValuePair("id", Globally.getUserID("user_id", this)));
		Globally.param.add(new BasicNameValuePair("old_pass", oldPass));
		Globally.param.add(new BasicNameValuePair("new_pass", newPass));
		new MainAsyncTask(this, Globally.CHANGE_PASSWORD, 100, this,
				Globally.JSON, true, Globally.param, "Loading ...").execute();
	}
}
