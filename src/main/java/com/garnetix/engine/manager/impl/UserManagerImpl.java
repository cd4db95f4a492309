/*
 * Supplies the concrete login, logout and switch-user actions for AbstractUserManager by
 * delegating to the controller's activity tracker, account manager and user session. Fast login
 * depends on privacy consent: if consent is already recorded, login starts now; otherwise a
 * ReadyCallback stored on the controller starts it when onReady is called.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.AbstractUserManager;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.utils.Logger;

public class UserManagerImpl extends AbstractUserManager {

    @Override
    public void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean unLinkThirdPlatform) {

        // The switch request is forwarded to the base class only while login is not ready;
        // otherwise the call does nothing.
        if (!GarnetixController.getInstance().activityTracker.isLoginReady()) {
            super.requestSwitchUser(activity, handler, unLinkThirdPlatform);
        }
    }

    @Override
    public void doLogin() {
        GarnetixController.getInstance().activityTracker.startOriginalLogin(getActivityContext());
    }

    @Override
    public void doLogout() {
        GarnetixController.getInstance().userSession.logout();
    }

    @Override
    public void doSwitchUser(boolean unLinkThirdPlatform) {
        // The "playgame" stage is saved before the switch screen starts, as in doLoginSwitchUser.
        GarnetixController.getInstance().accountManager.saveLastStage("playgame");
        GarnetixController.getInstance().activityTracker.startSwitchActivity(getActivityContext(), unLinkThirdPlatform);
    }

    @Override
    public void doLoginSwitchUser() {
        GarnetixController.getInstance().accountManager.saveLastStage("playgame");
        GarnetixController.getInstance().activityTracker.startLoginSwitchActivity(getActivityContext());
    }

    public static interface ReadyCallback {
        void onReady();
    }

    @Override
    public void doFastLogin() {

        if (new PreferencesUserInfoStore().isPrivacyAgreed()) {
            startLogin();
        } else {
            GarnetixApplication.getGarnetixControllerInstance().loginCallback = new ReadyCallback() {
                @Override
                public void onReady() {
                    startLogin();
                }
            };
        }

    }

    private void startLogin() {
        // This flag is set on both branches below, before the user type is checked.
        GarnetixController.getInstance().accountManager.setClickNoneLogin(Boolean.TRUE);
        String usertype = GarnetixController.getInstance().accountManager.getUserType();

        Logger.logError("usertype---->" + usertype);
        // A non-empty stored user type leads to requestAutoLogin; an empty or null type sets the
        // first-login flag and starts guest login instead.
        if (!TextUtils.isEmpty(usertype)) {
            requestAutoLogin();
        } else {
            GarnetixController.getInstance().accountManager.setFirstLogin(Boolean.TRUE);
            GarnetixController.getInstance().activityTracker.startGoogleGuestLogin();
        }
    }

}
