package com.garnetix.engine.manager;

/**
 * Stored account data (PreferencesUserInfoStore). The default methods are the other names callers
 * use for the same stores.
 */
public interface AccountManager extends LoginFlowService {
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

	// The guest upgrade saves in the order username, password, (userId, displayName, loginToken),
	// userType, and reads the login token and user id.
	default void setUid(String username) { saveUsername(username); }

	default void setNickname(String password) { savePassword(password); }

	default void setAccount(String userId, String displayName, String loginToken) { saveLoginInfo(userId, displayName, loginToken); }

	default void setEmail(String userType) { saveUserType(userType); }

	default String getUid() { return getLoginToken(); }

	default String getNickname() { return getUserId(); }

	// Facebook login: the values are user_id, display_name and login_token.
	default void saveToken(String userId, String displayName, String loginToken) { saveLoginInfo(userId, displayName, loginToken); }

	default void saveAccount(String userId, String displayName, String loginToken) { saveLoginInfo(userId, displayName, loginToken); }

	default void setLoginPlatform(String userType) { saveUserType(userType); }

	// Set during fast login: requests then hide their progress dialogs.
	default boolean isSilentMode() { return isClickNoneLogin(); }

	default boolean isAutoLogin() { return isClickNoneLogin(); }

	default String getAccountType() { return getUserType(); }

	default String getLoginType() { return getUserType(); }

	default String getSavedUserId() { return getUserId(); }

	default String getSavedLoginToken() { return getLoginToken(); }

	default String getTempUserId() { return getTouristUserId(); }

	default String getTempLoginToken() { return getTouristLoginToken(); }
}
