/*
 * Declares the account entry points. Login, upgrade and switching take an Activity and a one-shot
 * handler, logout takes only its handler, and bindGameUserInfo pushes the game role described by
 * GameUserInfo.
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.garnetix.utils.NotProguard;

/**
 * 玩家账号登录、注销服务
 */
public interface UserManager extends NotProguard {

	/** Auto login with the stored account, or the login flow on a first run. */
	void requestFast(Activity activity, UserLoginHandler handler);

	void requestLogout(UserLogoutHandler handler);

	/** Opens the guest upgrade screen. */
	void requestUpgrade(Activity activity, UserUpgradeHandler handler);

	/**
	 * unLinkThirdPlatform is passed through as given, and this interface gives it no further
	 * meaning.
	 */
	void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean unLinkThirdPlatform);

	/** Sends the game role of the current user (set_game_info). */
	void bindGameUserInfo(GameUserInfo info);

	/**
	 * Each setter returns this, so a role can be built in one chain, for example new
	 * GameUserInfo().setServerId(s).setUserId(u).
	 */
	public static class GameUserInfo implements NotProguard {
		private String serverId;
		private String username;
		private String userId;

		public String getServerId() {
			return serverId;
		}

		public GameUserInfo setServerId(String serverId) {
			this.serverId = serverId;
			return this;
		}

		public String getUsername() {
			return username;
		}

		public GameUserInfo setUsername(String username) {
			this.username = username;
			return this;
		}

		public String getUserId() {
			return userId;
		}

		public GameUserInfo setUserId(String userId) {
			this.userId = userId;
			return this;
		}
	}
}
