/*
 * Receives the result of an account login request started by LoginFlowManager. On success it
 * stores the returned login info through the controller, clears the remember-login flag, posts a
 * LoginCompleteRunnable to the main thread for the follow-up storage, and dismisses the manager's
 * loading dialog. On failure it shows the error as a toast and dismisses the same dialog.
 */
package com.garnetix.engine.manager.impl;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.network.LoginRequest;

final class AccountLoginCallback extends LoginRequest {

    final LoginFlowManager manager;

    AccountLoginCallback(LoginFlowManager manager  , String username,String password ) {
        super(username ,  password);
        this.manager = manager;
    }

    @Override
    public final void onLoginSuccess(String userId, String displayName, String username, String email, String password, String extra, String loginToken) {
        GarnetixController.getInstance().saveLoginInfo(userId, displayName, username, email, password, extra, loginToken);
        GarnetixController.getInstance().setRememberLogin(false);
        GarnetixController.getInstance().postToMain(new LoginCompleteRunnable(this, userId, displayName, username, email, password, extra, loginToken));

        // loadingDialog is only set once LoadingDialogRunnable has run on the main thread, so it
        // can still be null when this callback fires.
        if ((this.manager.loadingDialog != null) && (this.manager.loadingDialog.isShowing()))
            this.manager.loadingDialog.dismiss();
    }

    @Override
    public final void onLoginFailed(int errCode, String error) {
        GarnetixController.getInstance().showToast(error);

        if ((this.manager.loadingDialog != null) && (this.manager.loadingDialog.isShowing()))
            this.manager.loadingDialog.dismiss();
    }
}
