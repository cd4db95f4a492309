/*
 * Asks the server to reset the password for the given email. A zero code calls onSuccess, any
 * other code calls onFailed with the message UserSession maps to that code, and the response data
 * is not read.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.UserSession;

/**
 * 重置密码接口请求。<br>
 */

public abstract class PasswordResetRequest extends BaseRequest {
    public PasswordResetRequest(String email) {
        setRequestAddress(UserSession.getBaseUrl() + "/api/usercenter/password_reset");
        addParam("email", email);

        setResponse(new Response(){
            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                if (code == 0) {
                    onSuccess();
                } else {
                    onFailed(UserSession.getErrorMessage(code));
                }
            }
        });
    }

    protected abstract void onSuccess();
    protected abstract void onFailed(String message);
}
