/*
 * Declares storage for account data: username, password, login id and token, tourist id and token,
 * and flags such as first login and click-none-login.
 */
package com.garnetix.engine.manager;

/**
 * Stored account data (PreferencesUserInfoStore).
 */
public interface AccountManager extends ManagerLifecycle {
	void saveUsername(String username);

	void savePassword(String password);

	void saveLoginInfo(String userId, String displayName, String loginToken);

	void saveTouristInfo(String touristUserId, String touristLoginToken);

	void saveLastLoginTime(String dateStr);

	void saveUserType(String type);

	void saveLastStage(String lastStageName);

	void saveEmail(String email);

	String getUsername();

	String getPassword();

	String getUserId();

	String getLoginToken();

	String getTouristUserId();

	String getTouristLoginToken();

	String getUserType();

	void setFirstLogin(Boolean isFirstLogin);

	void setClickNoneLogin(Boolean status);

	Boolean isClickNoneLogin();
}
