/*
 * Logs in as a guest and passes the returned account fields to the subclass, with the user type
 * fixed to garnetix_guest. The constructor sets the loading dialog from the account manager's
 * state, and the callback requires every field in the reply.
 */
package com.garnetix.network;

import android.text.TextUtils;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 游客账号登录请求类
 * 
 */
public abstract class GuestLoginRequest extends BaseRequest {

	public GuestLoginRequest() {
		setRequestAddress(UserSession.getBaseUrl() + "/api/usercenter/guest_login");
		// The two checks run in order. When the stored user type is non-empty and not
		// garnetix_guest, the dialog is shown with the login text even if isClickNoneLogin turned
		// it off.
		if (GarnetixController.getInstance().accountManager.isClickNoneLogin()) {
			enableProgressDialog(false);
		}
		String accountType = GarnetixController.getInstance().accountManager.getUserType();
		if(!"garnetix_guest".equals(accountType) && !TextUtils.isEmpty(accountType)){
			enableProgressDialog(true);
			setLoadingString(GarnetixString.network_loading_login);
		}
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject body = result.getData();
				if (code == 0) {
					try {
						String userId = body.getString("user_id");
						String displayName = body
								.getString("display_name");
						String loginToken = body.getString("login_token");
						String username = body.getString("username");
						String password = body.getString("password");
						String extraData = body.getString("extra_data");
						String userType = "garnetix_guest";
						onGuestLoginSuccess(username, password, userId,
								displayName, loginToken, userType, extraData);
					} catch (JSONException e) {
						Logger.logException(e);
						// A reply missing any of the six fields read above reports the message for
						// code 6.
						onGuestLoginFailed(UserSession.getErrorMessage(6));
					}
				} else {
					onGuestLoginFailed(UserSession.getErrorMessage(code));
				}

			}
		});
	}

	protected abstract void onGuestLoginSuccess(String username,
			String password, String userId, String nickname,
			String loginToken, String userType, String extraData);

	protected abstract void onGuestLoginFailed(String message);
}
