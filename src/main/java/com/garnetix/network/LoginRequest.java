/*
 * Logs in with a username and password, sending the password as its MD5 hex, and passes the
 * account data from the reply to the subclass. On success, binding_arr is stored in
 * GarnetixController.jsonData before onLoginSuccess runs.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginRequest extends BaseRequest {

	public LoginRequest(final String username, final String password) {
		setRequestAddress(UserSession.getBaseUrl() + "/api/usercenter/login");
		addParam("username", username);
		addParam("password", UserSession.md5Hex(password));
		// Any stored type other than garnetix_guest, including null or empty, turns the dialog
		// back on with the login text below. So isClickNoneLogin keeps it hidden only for guest
		// accounts.
		if (GarnetixController.getInstance().accountManager.isClickNoneLogin()) {
			enableProgressDialog(false);
		}
		String garnetixAccountType = GarnetixController.getInstance().accountManager.getUserType();
		if(!"garnetix_guest".equals(garnetixAccountType)){		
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
						// Only user_id and extra_data are required. A missing display_name,
						// login_token or user_type becomes an empty string through optString.
						String userId = body.getString("user_id");
						String displayName = body
								.optString("display_name");
						String loginToken = body
								.optString("login_token");
						String userType = body.optString("user_type");

						JSONArray arr = body.optJSONArray("binding_arr");
						String extraData = body.getString("extra_data");
						GarnetixController.getInstance().jsonData = arr;
						Logger.logInfo("LoginRequest userType = "+userType);
						// onLoginSuccess receives the raw password, not the hashed value that was
						// sent.
						onLoginSuccess(username, password, userId,
								displayName, loginToken, userType, extraData);
					} catch (JSONException e) {
						Logger.logException(e);
						onLoginFailed(6, UserSession.getErrorMessage(6));
					}
				} else {

					onLoginFailed(code, UserSession.getErrorMessage(code));
				}

			}
		});
	}

	protected abstract void onLoginSuccess(String username, String password,
			String userId, String nickname, String loginToken, String userType,
			String extraData);

	protected abstract void onLoginFailed(int code, String message);
}
