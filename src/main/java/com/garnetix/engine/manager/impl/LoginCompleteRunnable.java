/*
 * Carries the details of a successful account login to the main thread. There it stores the login
 * info, saves the username and password as credentials and clears the remember-login flag. It then
 * posts ReportLoginRunnable, which reads these fields through its parent to record the user in
 * userDao.
 */
package com.garnetix.engine.manager.impl;

import com.garnetix.engine.controller.GarnetixController;

final class LoginCompleteRunnable  implements Runnable
{

    /**
     * Kept so that ReportLoginRunnable can reach the LoginFlowManager through
     * loginCallback.manager.
     */
    final AccountLoginCallback loginCallback;
    final String userId;
    final String displayName;
    final String username;
    final String email;
    final String password;
    final String extra;

    LoginCompleteRunnable(AccountLoginCallback loginCallback , final String userId, final String displayName, final String username, final String email, final String password, final String extra, String loginToken) {
        this.loginCallback = loginCallback;
        this.userId = userId;
        this.displayName = displayName;
        this.username = username;
        this.email = email;
        this.password = password;
        this.extra = extra;
        this.loginToken = loginToken;
    }

    private String loginToken;

    public final void run() {
        GarnetixController.getInstance().saveLoginInfo(this.userId, this.displayName, this.username, this.email, this.password, this.extra, loginToken);
        GarnetixController.getInstance().saveCredentials(this.username, this.password);
        GarnetixController.getInstance().setRememberLogin(false);

        // Posting again queues the userDao write behind any main-thread work already waiting,
        // after the credentials have been saved.
        GarnetixController.getInstance().postToMain(new ReportLoginRunnable(this));
    }
}
