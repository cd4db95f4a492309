// Stand-in for the Facebook SDK (LoginManager), not the real library.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Login starts the stand-in FacebookActivity for a result; the result, handed to the
 * CallbackManager the code registered, sets the current token and profile and reaches the
 * registered callback: onSuccess with the token, or onCancel.
 */
public class LoginManager {

    static final int REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                        data.getStringExtra("user_id"), data.getStringArrayListExtra("permissions"), null);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(data.getStringExtra("user_id"), data.getStringExtra("name")));
                callback.onSuccess(new LoginResult(token));
            } else {
                // A failed login also lands here, because only RESULT_OK with data counts as
                // success; the SDK's LoginManager reports failures through onError instead.
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra("kind", "login");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
