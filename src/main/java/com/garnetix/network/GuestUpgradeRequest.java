/*
 * Turns a guest account into a regular one using the chosen username, password and email plus the
 * guest's user id and login token. On success the reply's binding_arr, possibly null, is stored in
 * GarnetixController.jsonData. The subclass then gets the new id, name, token and extra data with
 * user type garnetix.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.utils.GarnetixString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuestUpgradeRequest extends BaseRequest {

	public GuestUpgradeRequest(final String username, final String password,
			final String email, final String loginToken, final String userId) {
		setRequestAddress(UserSession.getBaseUrl() + "/api/usercenter/guest_upgrade");
		addParam("username", username);
		// The password is added unchanged here, whereas LoginRequest and BindEmailRequest send its
		// MD5 hex.
		addParam("password", password);
		addParam("email", email);
		addParam("user_id", userId);
		addParam("login_token", loginToken);
		setLoadingString(GarnetixString.network_loading_login);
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
						String extraData = body.getString("extra_data");
						JSONArray arr = body.optJSONArray("binding_arr");
						GarnetixController.getInstance().jsonData = arr;
						String userType = "garnetix";
						// The username and password passed on are the constructor arguments, not
						// values from the reply.
						onGuestUpgradeSuccess(username, password, userId,
								displayName, loginToken, userType, extraData);

					} catch (JSONException e) {
						e.printStackTrace();
						onGuestUpgradeFailed(UserSession.getErrorMessage(6));
					}
				} else {
					onGuestUpgradeFailed(UserSession.getErrorMessage(code));
				}

			}
		});
	}

	protected abstract void onGuestUpgradeSuccess(String username,
			String password, String userId, String nickname,
			String loginToken, String userType, String extraData);

	protected abstract void onGuestUpgradeFailed(String message);
}
