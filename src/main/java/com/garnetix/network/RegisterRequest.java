/*
 * Registers an account with a username, a password and, when not blank, an email; a nonzero code
 * goes to onFailed with the mapped message.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.UserSession;
import com.garnetix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号注册接口请求。<br>
 */

public abstract class RegisterRequest extends BaseRequest {
    public RegisterRequest(final String usernameStr, final String passwordStr, String email) {
        setRequestAddress(UserSession.getBaseUrl() + "/api/usercenter/register");
        addParam("username", usernameStr);
        addParam("password", passwordStr);
        if (UserSession.isNotBlank(email))
            addParam("email", email);

        setResponse(new Response(){
            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                JSONObject data = result.getData();
                if (code == 0) {
                    try {
                        // The check only reads user_id. onSuccess gets back the username and
                        // password passed in, not values from the response, and runs only when
                        // user_id is present.
                        data.getString("user_id"); // 确认返回中包含user_id
                        onSuccess(usernameStr, passwordStr);
                    } catch (JSONException e) {
                        Logger.logException(e);

                    }
                } else {
                    onFailed(UserSession.getErrorMessage(code));
                }
            }
        });
    }

    protected abstract void onSuccess(String usernameStr, String passwordStr);

    protected abstract void onFailed(String message);
}
