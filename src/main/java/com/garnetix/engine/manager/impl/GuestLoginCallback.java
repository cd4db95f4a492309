/*
 * Receives the result of the guest login request that LoginFlowManager stores as its loginRequest.
 * On success it stores the returned login info through the controller and clears the
 * remember-login flag. Then, on the main thread, it takes the controller's userDao, records the
 * user with the current time as the last login, and dismisses the loading dialog. On failure it
 * shows the error as a toast and dismisses the dialog at once.
 */
package com.garnetix.engine.manager.impl;

import android.util.Log;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.network.GuestLoginRequest;

final class GuestLoginCallback extends GuestLoginRequest{

    final LoginFlowManager manager;

    GuestLoginCallback(LoginFlowManager manager ){
        this.manager = manager;
    }

    @Override
    public final void onGuestLoginSuccess(final String userId,
                                          final String displayName, final String username,
                                          final String email, final String password,
                                          final String extra, String loginToken) {
        Log.e("","游客登录成功，请求回调");
        GarnetixController.getInstance().saveLoginInfo(userId, displayName, username, email, password, extra, loginToken);
        GarnetixController.getInstance().setRememberLogin(false);
        GarnetixController.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                // userDao is fetched from the controller at this point and stored on the manager,
                // in the same way that ReportLoginRunnable does it for account logins.
                GuestLoginCallback.this.manager.userDao = GarnetixController.getInstance().userDao;
                long lastLoginTime = System.currentTimeMillis();

                // The argument list, including the trailing 1, is the same one that
                // ReportLoginRunnable passes for account logins.
                GuestLoginCallback.this.manager.userDao.saveUser(userId, displayName, username, email, password, extra, lastLoginTime, 1);

                if ((GuestLoginCallback.this.manager.loadingDialog != null) && (GuestLoginCallback.this.manager.loadingDialog.isShowing())) {
                    GuestLoginCallback.this.manager.loadingDialog.dismiss();
                }
            }

        });
    }

    @Override
    public final void onGuestLoginFailed(String error) {
        GarnetixController.getInstance().showToast(error);

        if ((this.manager.loadingDialog != null) && (this.manager.loadingDialog.isShowing()))
            this.manager.loadingDialog.dismiss();
    }
}
