/*
 * Base class for user managers. Each request registers its handler on the controller's event bus
 * and records the activity as pending, then calls a subclass hook; the handler learns the result
 * through a later event. Logout registers only the handler and keeps no activity. Upgrade starts a
 * guest login through the activity tracker instead of calling a hook. bindGameUserInfo sends the
 * game role to the server only when SetGameInfoRequest built a request. requestAutoLogin logs in
 * again with the stored token and falls back to doLoginSwitchUser on failure.
 */
package com.garnetix.engine.manager;

import android.app.Activity;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.garnetix.manager.UserManager;
import com.garnetix.network.LoginWithTokenRequest;
import com.garnetix.network.SetGameInfoRequest;

/**
 * Each request registers its handler on the event bus, keeps the activity as the pending one and
 * runs the hook; the result reaches the handler as an event.
 */
public abstract class AbstractUserManager implements UserManager {

	public abstract void doLogin();

	public abstract void doLogout();

	public abstract void doSwitchUser(boolean unLinkThirdPlatform);

	public abstract void doLoginSwitchUser();

	public abstract void doFastLogin();

	/**
	 * Registers the handler before setting the pending activity, so the handler is in place before
	 * the hook can post any result.
	 */
	private void prepare(Activity activity, EventHandler handler) {
		GarnetixController.getInstance().eventBus.register(handler);
		GarnetixController.getInstance().activityTracker.setPendingActivity(activity);
	}

	@Override
	public void requestFast(Activity activity, UserLoginHandler handler) {
		prepare(activity, handler);
		doFastLogin();
	}

	@Override
	public void requestLogout(UserLogoutHandler handler) {
		// No pending activity is set for logout, so getActivityContext still returns whatever was
		// set before.
		GarnetixController.getInstance().eventBus.register(handler);
		doLogout();
	}

	@Override
	public void requestUpgrade(Activity activity, UserUpgradeHandler handler) {
		prepare(activity, handler);
		// Calls no subclass hook; the upgrade runs as a guest login started from the current
		// activity.
		GarnetixController.getInstance().activityTracker.startGuestLogin(getActivityContext());
	}

	@Override
	public void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean unLinkThirdPlatform) {
		prepare(activity, handler);
		doSwitchUser(unLinkThirdPlatform);
	}

	@Override
	public void bindGameUserInfo(UserManager.GameUserInfo info) {
		// The request is null when nobody is logged in.
		SetGameInfoRequest setGameInfo = new SetGameInfoRequest(getActivityContext(), info);
		if (setGameInfo.request != null) {
			GarnetixController.createNetworkClient().connect(setGameInfo.request);
		}
	}

	/** The activity of the current request, else the one the SDK was started with. */
	protected Activity getActivityContext() {
		// The cast assumes the controller's context is an Activity.
		return (Activity) GarnetixController.getInstance().getActivityContext();
	}

	/** Logs in again with the stored user id and login token; on failure the saved-accounts screen opens (the login screen when none is saved). */
	protected void requestAutoLogin() {
		final GarnetixController controller = GarnetixController.getInstance();
		new LoginWithTokenRequest(controller.accountManager.getUserId(), controller.accountManager.getLoginToken()) {
			@Override
			protected void onSuccess(String userId, String displayName, String loginToken,
					String tpName, String tpUserId, String userType, String extraData) {
				controller.accountManager.saveLoginInfo(userId, displayName, loginToken);
				// The remember-login flag is cleared whether the token login succeeds or fails.
				controller.setRememberLogin(false);
				controller.userSession.login(userId, displayName, loginToken, userType, tpName, tpUserId, extraData);
			}

			@Override
			protected void onFailed() {
				controller.setRememberLogin(false);
				// doLoginSwitchUser is posted through postToMain instead of running on the
				// request's callback thread.
				controller.postToMain(new Runnable() {
					public void run() {
						doLoginSwitchUser();
					}
				});
			}
		}.connect();
	}
}
