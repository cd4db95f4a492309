/*
 * Carries out the user flows of AbstractUserManager by delegating to the controller's activity
 * tracker, session and account manager. Both switch paths save the stage "playgame" before
 * starting their switch screen.
 */
package com.garnetix.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.AbstractUserManager;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.utils.Logger;

/**
 * 用户管理实现类
 */
public class UserManagerImpl extends AbstractUserManager {

    @Override
    public void requestSwitchUser(Activity activity, SwitchUserHandler eventHandler, boolean unLinkThirdPlatform) {
        // The inherited switch flow runs only while login is not ready; otherwise the call does
        // nothing.
        if (!GarnetixController.getInstance().activityTracker.isLoginReady()) {
            super.requestSwitchUser(activity, eventHandler, unLinkThirdPlatform);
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
        GarnetixController.getInstance().accountManager.saveLastStage("playgame");
        GarnetixController.getInstance().activityTracker.startSwitchActivity(getActivityContext(), unLinkThirdPlatform);
    }

    @Override
    public void doLoginSwitchUser() {
        GarnetixController.getInstance().accountManager.saveLastStage("playgame");
        GarnetixController.getInstance().activityTracker.startLoginSwitchActivity(getActivityContext());
    }

    @Override
    public void doFastLogin() {
        //自动登录
        GarnetixController.getInstance().accountManager.setClickNoneLogin(Boolean.TRUE);
        // The click-none-login flag is set before the user type is read. TextUtils.isEmpty treats
        // null and "" alike, so either one sends the user to guest login marked as a first login,
        // while any stored type tries the inherited auto login.
        String userType = GarnetixController.getInstance().accountManager.getUserType();
        Logger.logError("usertype---->"+userType);
        if (!TextUtils.isEmpty(userType)) {
            // 已有用户类型，尝试自动登录
            requestAutoLogin();
        } else {
            // 跳过自动登录，去登录界面
            GarnetixController.getInstance().accountManager.setFirstLogin(Boolean.TRUE);
            GarnetixController.getInstance().activityTracker.startGoogleGuestLogin();
        }
    }
}
