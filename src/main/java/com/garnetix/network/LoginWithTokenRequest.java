/*
 * Logs in with a stored user id and login token. On a zero code, onSuccess receives the response's
 * user id, display name, login token, optional user type and extra data, plus third-party name and
 * uid taken from extra_data. Any other code, or a missing required field, ends in onFailed with no
 * arguments.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号登录接口请求。<br>
 */

public abstract class LoginWithTokenRequest extends BaseRequest {
    public LoginWithTokenRequest(String userId, String loginToken) {
        setRequestAddress(UserSession.getBaseUrl() + "/api/usercenter/login_with_token");
        addParam("user_id", userId);
        addParam("login_token", loginToken);

        //自动登录时不显示进度条
        if (GarnetixController.getInstance().accountManager.isClickNoneLogin()){
            enableProgressDialog(false);
        }
        // Runs after the check above and can undo it: the dialog stays off only for a click-none
        // login by a "garnetix_guest" user. Any other user type turns it back on with the login
        // text.
        if (!"garnetix_guest".equals(GarnetixController.getInstance().accountManager.getUserType())) {
            enableProgressDialog(true);
            loadingString = GarnetixString.network_loading_login;
        }
        setResponse(new Response(){
            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                JSONObject data = result.getData();
                if (code == 0) {
                    String user_id;
                    try {
                        // user_id, display_name, login_token and extra_data are all required. If
                        // any is missing, the error is logged and onFailed fires.
                        user_id = data.getString("user_id");
                        String display_name = data.getString("display_name");
                        String login_token = data.getString("login_token");
                        // user_type is optional and becomes an empty string when absent.
                        String user_type = data.optString("user_type");

                        JSONArray jsonData = data.optJSONArray("binding_arr");
                        // binding_arr is stored before extra_data is read at the end, so it is
                        // replaced even when that last read throws and onFailed follows. A missing
                        // array stores null.
                        GarnetixController.getInstance().jsonData = jsonData;

                        String third_party_name = null;
                        String third_party_uid = null;
                        JSONObject jsonObject = data.optJSONObject("extra_data");
                        if (jsonObject != null) {
                            third_party_name = jsonObject.optString("tp_name", null);
                            third_party_uid = jsonObject.optString("tp_uid", null);
                            // Blank tp_name or tp_uid values are turned into null, so the callback
                            // sees null rather than an empty string.
                            if (!UserSession.isNotBlank(third_party_name))
                                third_party_name = null;
                            if (!UserSession.isNotBlank(third_party_uid))
                                third_party_uid = null;
                        }
                        String extraData = data.getString("extra_data");

                        onSuccess(user_id, display_name, login_token,
                                third_party_name, third_party_uid,user_type,extraData);
                    } catch (JSONException e) {
                        Logger.logException(e);
                        onFailed();
                    }
                } else {
                    UserSession.getErrorMessage(code);
                    onFailed();
                }
            }
        });
    }

    protected abstract void onSuccess(String user_id,
                                      String display_name, String login_token, String third_party_name,
                                      String third_party_uid, String user_type, String extraData);

    protected abstract void onFailed();
}
