/*
 * Sends a pre-login query for the given type and query string without a progress dialog. A zero
 * code hands the response data object to onSuccess unchanged, and any other code hands the mapped
 * error message to onFailed.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.UserSession;

import org.json.JSONObject;

public abstract class PreLoginRequest extends BaseRequest {

    public PreLoginRequest(String type, String query_string) {
        setRequestAddress(UserSession.getBaseUrl()
                + "/api/usercenter/pre_login");
        addParam("type", type);
        addParam("query_string", query_string);

        enableProgressDialog(false);
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {

                int code = result.getCode();
                JSONObject data = result.getData();
                if (code == 0) {
                    onSuccess(data);
                } else {
                    onFailed(UserSession.getErrorMessage(code));

                }
            }
        });
    }

    protected abstract void onSuccess(JSONObject data);

    protected abstract void onFailed(String message);

}
