package com.garnetix.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.garnetix.engine.controller.SdkController;
import com.garnetix.engine.manager.AbstractUserManager;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.utils.Logger;

/**
 * 用户管理实现类
 */
public class UserManagerImpl extends AbstractUserManager {

    @Override
    public void requestSwitchUser(Activity activity, SwitchUserHandler eventHandler, boolean z) {
        // While a login is in progress, switch requests are silently dropped.
        if (!SdkController.getInstance().activityTracker.isLoginInProgress()) {
            super.requestSwitchUser(activity, eventHandler, z);
        }
    }

    @Override
    public void doLogin() {
        SdkController.getInstance().activityTracker.startLogin(getActivityContext());
    }

    @Override
    public void doLogout() {
        // Logout only clears the local session.
        SdkController.getInstance().userSession.clear();
    }

    @Override
    public void doSwitchUser(boolean z) {
        // The "playgame" login mode is set before the switch flow starts.
        SdkController.getInstance().accountManager.setLoginMode("playgame");
        SdkController.getInstance().activityTracker.startSwitchUser(getActivityContext(), z);
    }

    @Override
    public void doLoginSwitchUser() {
        // The "playgame" login mode is set before the switch flow starts.
        SdkController.getInstance().accountManager.setLoginMode("playgame");
        SdkController.getInstance().activityTracker.startLoginSwitchUser(getActivityContext());
    }

    @Override
    public void doFastLogin() {
        //自动登录
        SdkController.getInstance().accountManager.setRememberLogin(true);
        String userType = SdkController.getInstance().accountManager.getUserType();
        Logger.logError("usertype---->"+userType);
        // TextUtils.isEmpty treats null and "" alike, so either one skips auto login and opens the
        // login flow.
        if (!TextUtils.isEmpty(userType)) {
            // 已有用户类型，尝试自动登录
            requestAutoLogin();
        } else {
            // 跳过自动登录，去登录界面
            SdkController.getInstance().accountManager.setSkipAutoLogin(true);
            SdkController.getInstance().activityTracker.startLoginFlow();
        }
    }
}
