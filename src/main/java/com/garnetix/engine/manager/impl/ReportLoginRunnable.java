/*
 * Runs on the main thread after LoginCompleteRunnable. It copies the controller's userDao into the
 * manager and records the logged-in account, using the current time in milliseconds as its last
 * login time.
 */
package com.garnetix.engine.manager.impl;

import com.garnetix.engine.controller.GarnetixController;

final class ReportLoginRunnable  implements Runnable
{



    private LoginCompleteRunnable parent;

    ReportLoginRunnable( LoginCompleteRunnable parent ){
        this.parent = parent;
    }
    public final void run()
    {
        this.parent.loginCallback.manager.userDao = GarnetixController.getInstance().userDao;
        long lastLoginTime = System.currentTimeMillis();

        this.parent.loginCallback.manager.userDao.saveUser(parent.userId, this.parent.displayName, this.parent.username, this.parent.email, parent.password, parent.extra, lastLoginTime, 1);
    }
}
