/*
 * Binds an email address to an account and reports success with that email, or failure with a
 * message from UserSession.getErrorMessage.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.UserSession;

public abstract class BindEmailRequest extends BaseRequest {

	public BindEmailRequest(final String username, final String password,
			final String email, final String bindType, String userId,
			String loginToken) {
		setRequestAddress(UserSession.getBaseUrl() + "/api/usercenter/bind_email");
		// A null bindType selects the credentials form: the username plus the MD5 hex of the
		// password. Otherwise the account is identified by user id and login token, and the type
		// is sent.
		if (bindType == null) {
			addParam("username", username);
			addParam("password", UserSession.md5Hex(password));
			addParam("email", email);
		} else {
			addParam("email", email);
			addParam("user_id", userId);
			addParam("login_token", loginToken);
			addParam("type", bindType);
		}
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if (code == 0) {
					onBindSuccess(email);
				} else {
					onBindFailed(UserSession.getErrorMessage(code));
				}

			}
		});
	}

	protected abstract void onBindSuccess(String email);

	protected abstract void onBindFailed(String message);
}
