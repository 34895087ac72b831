// Stand-in for the Facebook SDK's LoginButton: a plain button; a click reports onSuccess when a Profile is current, else onCancel (no Facebook screen is opened).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

/**
 * Usable from a layout. Shows "Log in with Facebook" unless the layout gives a text. Each click
 * (performClick, after any click listener) tells the registered callback, on the click's thread:
 * onSuccess(new LoginResult()) when Profile.getCurrentProfile() is not null, otherwise onCancel().
 */
public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Facebook");
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            if (Profile.getCurrentProfile() != null) {
                target.onSuccess(new LoginResult());
            } else {
                target.onCancel();
            }
        }
        return true;
    }
}
