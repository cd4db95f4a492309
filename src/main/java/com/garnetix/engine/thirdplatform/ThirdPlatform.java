/*
 * Describes one login and social platform: its config params, login, logout and bind requests, a
 * callback for the login outcome, and the icon and text resources shown for it.
 */
package com.garnetix.engine.thirdplatform;

/**
 * A third platform (login and social), built by ThirdPlatformManager from the config.
 */
public interface ThirdPlatform {
	String getParam(String key);

	boolean isSupportGoogle();

	void requestLogin(LoginCallback callback);

	void requestLogout();

	void requestBind();

	/** The name it is registered under. */
	String getName();

	int getIconResource();

	int getResourceLoginText();

	interface LoginCallback {
		void onLoginSuccess();

		void onLoginFailed();
	}
}
