/*
 * Logs in through a third-party account by sending its name and access token with app, language,
 * channel and device ids, optionally binding to the last account on this device. Response fields
 * are read with opt methods, so missing fields give empty strings instead of a failure. Other
 * codes go to onLoginFailed with the raw code and its mapped message.
 */
package com.garnetix.network;

import android.text.TextUtils;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.utils.GarnetixString;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 第三方账号登录接口请求。<br>
 */

public abstract class ThirdPartyLoginRequest extends BaseRequest {
    public ThirdPartyLoginRequest(String tpName, String accessToken, Map<String, String> extraData, boolean bindToLastUser) {
        setRequestAddress(UserSession.getBaseUrl() + "/api/usercenter/logintp");
        addParam("tp_name", tpName);
        addParam("app_id", GarnetixController.getInstance().appId);
        addParam("lang", GarnetixController.getInstance().locale);
        addParam("access_token", accessToken);
        if (extraData != null)
            addParam("extra_data", new JSONObject(extraData).toString());
        if (bindToLastUser) {
            String login_token = GarnetixController.getInstance().accountManager
                    .getLoginToken();
            String user_id = GarnetixController.getInstance().accountManager.getUserId();
            // Tourist values are used only when both the token and the id are empty; an empty
            // token with id "42" sends id "42" and an empty token.
            if (TextUtils.isEmpty(login_token) &&TextUtils.isEmpty(user_id)){
                //获取临时存储的用户信息
                login_token = GarnetixController.getInstance().accountManager
                        .getTouristLoginToken();
                user_id = GarnetixController.getInstance().accountManager.getTouristUserId();
            }
            addParam("user_id", user_id);
            addParam("login_token", login_token);
        }
        addParam("channel_id", GarnetixController.getInstance().channelId);
        addParam("udid", GarnetixController.getInstance().systemInfo.udid);
        //自动登录时不显示进度条
        if (GarnetixController.getInstance().accountManager.isClickNoneLogin()){
            enableProgressDialog(false);
        }
        // As in the token login, this runs after the check above, so the dialog stays off only for
        // a click-none login by a "garnetix_guest" user.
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
                    String user_id = data.optString("user_id");
                    String display_name = data.optString("display_name");
                    String login_token = data.optString("login_token");
                    JSONArray jsonData = data.optJSONArray("binding_arr");
                    GarnetixController.getInstance().jsonData = jsonData;
                    String third_party_name = null;
                    String third_party_uid = null;

                    JSONObject jsonObject = data.optJSONObject("extra_data");
                    if (jsonObject != null) {
                        // Unlike the token login, blank values are not turned into null; only a
                        // missing key gives null.
                        third_party_name = jsonObject.optString("tp_name", null);
                        third_party_uid = jsonObject.optString("tp_uid", null);
                    }

                    String extraData = data.optString("extra_data");

                    onLoginSuccess(user_id, display_name, login_token, third_party_name, third_party_uid, extraData);
                } else
                    onLoginFailed(code, UserSession.getErrorMessage(code));
            }
        });
    }

    protected abstract void onLoginSuccess(String user_id,
                                           String display_name, String login_token, String third_party_name, String third_party_uid, String extraData);

    protected abstract void onLoginFailed(int loginCode, String errorInfo);
}
