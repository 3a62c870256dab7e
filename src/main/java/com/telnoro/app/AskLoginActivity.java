/*
 * Shows the first choice between creating an account, logging in, or skipping login. When location
 * permission is missing, it requests location, flash and write-storage permissions before setting
 * up the buttons. Each choice starts the next screen and finishes this one, so Back does not
 * return here; skipping login opens TabAct with the "tab" extra set to "search".
 */
package com.telnoro.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telnoro.app.globalFiles.Globally;
import com.telnoro.app.jsonParser.Methods;

public class AskLoginActivity extends Activity {
	Button createAccountBtn, loginBtn;
	LinearLayout skipLoginLay;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_ask_login);
		initView();
	}

	void initView() {
		// Only the location permission is checked; the flash and storage permissions are requested
		// only when location is missing.
		if(!Methods.checkPermissionForLocation(this)){
			Methods.requestPermissionForLocation(this);
			Methods.requestPermissionForFlash(this);
			Methods.requestPermissionForWriteStorage(this);
		}
		createAccountBtn = (Button) findViewById(R.id.createAccount);
		loginBtn = (Button) findViewById(R.id.login);
		skipLoginLay = (LinearLayout) findViewById(R.id.skipLogin);

		createAccountBtn.setBackgroundResource(R.drawable.create_btn_hover);
		loginBtn.setBackgroundResource(R.drawable.login_btl_drawable);
		skipLoginLay.setBackgroundResource(R.drawable.skip_login_hover);
	}

	public void onBtnClicked(View view) {
		switch (view.getId()) {
		case R.id.createAccount:
			Intent i=new Intent(this,SignupActivity.class);
			startActivity(i);
			finish();
			break;

		case R.id.login:
			Intent i1=new Intent(this,LoginActivity.class);
			startActivity(i1);
			finish();
			break;

		case R.id.skipLogin:
			homeScreen();
			break;
		}
	}

	void homeScreen() {
		// The intent is kept in the shared Globally.intent field, not in a local variable.
		Globally.intent = new Intent(this, TabAct.class);
		Globally.intent.putExtra("tab", "search");
		startActivity(Globally.intent);
		finish();
	}
}
