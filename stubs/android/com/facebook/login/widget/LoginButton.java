// Stand-in for the Facebook SDK's LoginButton (a view in act_login): a click signs in the identity
// the host gave (AccessToken.setCurrentAccessToken) and refuses when none is given.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
	private FacebookCallback<LoginResult> callback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (AccessToken.getCurrentAccessToken() == null) {
			callback.onError(new FacebookException("No Facebook account signed in"));
		} else {
			callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
		}
		return handled;
	}
}
