/*
 * Fetches extra profile data for a user and hands the outcome to a subclass. The constructor fixes
 * the endpoint, turns off the loading dialog and installs a callback, and requestAdditionalInfo
 * adds the parameters and starts the call. On code 0 the whole data object is passed on as a JSON
 * string; any other code becomes a message from UserSession.getErrorMessage.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;

import org.json.JSONObject;

public abstract class AdditionalUserInfoRequest extends BaseRequest {

    public AdditionalUserInfoRequest() {
        setRequestAddress(UserSession.getBaseUrl()
                + "/api/usercenter/get_additional_userinfos");
        showProgressDialog = false;
        setResponse(new Response() {

            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                JSONObject body = result.getData();
                if (code == 0) {
                    onAdditionalInfoReceived(body.toString());
                } else {
                    onAdditionalInfoFailed(UserSession.getErrorMessage(code));
                }
            }
        });
    }

    /**
     * app_id, lang, channel_id and udid were already added by the BaseRequest constructor; user_id
     * is the only new value.
     */
    public final void requestAdditionalInfo(String userId) {
        addParam("app_id", GarnetixController.getInstance().appId);
        addParam("lang", GarnetixController.getInstance().locale);
        addParam("channel_id", GarnetixController.getInstance().channelId);
        addParam("udid", GarnetixController.getInstance().systemInfo.udid);
        addParam("user_id", userId);
        connect();
    }

    protected abstract void onAdditionalInfoReceived(String data);

    protected abstract void onAdditionalInfoFailed(String msg);
}
