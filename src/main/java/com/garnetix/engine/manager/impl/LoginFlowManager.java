/*
 * Drives the login screens and the automatic login attempt. Each start method opens
 * OriginalLoginActivity with the controller's screen orientation and, for most of them, an
 * IK_REQUEST_STAGE extra that picks the stage to show. startGoogleGuestLogin asks the GoogleGame
 * third platform to log in. When that fails, it shows the loading dialog and either starts the
 * guest request after a delay or logs in with the stored account. The package-private
 * loadingDialog, userDao and loginRequest fields are shared with the callbacks and runnables,
 * which read and replace them.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.ManagerLifecycle;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.network.GuestLoginRequest;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.utils.Logger;
import com.garnetix.utils.UserDao;

import java.lang.ref.SoftReference;

public final class LoginFlowManager implements ManagerLifecycle {


    private Context context;

    public LoginFlowManager() {
    }

    /**
     * Set by startOriginalLogin and startGuestLogin and read by isLoginReady. Nothing in this
     * class clears it.
     */
    public boolean loginPending = false;
    /**
     * Soft references let the garbage collector reclaim an activity under memory pressure, so the
     * getters can return null even after a set.
     */
    public SoftReference<Activity> currentActivityRef;
    private SoftReference<Activity> pendingActivityRef;
    /**
     * Created and replaced by LoadingDialogRunnable, and null until that runs for the first time.
     */
    Dialog loadingDialog;
    UserDao userDao;
    /**
     * Holds the guest request so that DelayedConnectThread can connect it and the dialog's switch
     * button can interrupt it.
     */
    GuestLoginRequest loginRequest;

    @Override
    public final void init(GarnetixRunConfig config) {
        context = config.getContext();
    }

    @Override
    public final void release() {
    }

    /**
     * Every screen started by this class carries this value under the screen_orientation extra.
     */
    public static void putScreenOrientation(Intent intent) {
        intent.putExtra("screen_orientation", GarnetixController
                .getInstance().screenOrientation);
    }

    private void startGuestToGarnetixActivity(Activity activity) {
        Intent intent = new Intent(activity, OriginalLoginActivity.class);
        putScreenOrientation(intent);
        intent.putExtra("IK_REQUEST_STAGE", "GUEST_2GARNETIX_STAGE");
        activity.startActivity(intent);
    }


    /*****************  start new activity **********************/


    /**
     * 启动绑定邮箱界面
     */
    public void startBindEmailActivity(Activity activity) {
        Intent intent = new Intent(activity, OriginalLoginActivity.class);
        putScreenOrientation(intent);
        intent.putExtra("IK_REQUEST_STAGE", "BINDEMAIL_SINGLE_ACTIVITY");
        activity.startActivity(intent);
    }

    /**
     * Unlike the other start methods, this one sends no IK_REQUEST_STAGE extra.
     */
    public final void startOriginalLogin(Activity activity) {
        loginPending = true;
        Intent intent = new Intent(activity, OriginalLoginActivity.class);
        putScreenOrientation(intent);
        activity.startActivity(intent);

    }

    /**
     * Marks a login as pending before opening the GUEST_2GARNETIX_STAGE screen.
     */
    public final void startGuestLogin(Activity activity) {
        loginPending = true;
        startGuestToGarnetixActivity(activity);
    }

    public final void startSwitchActivity(Activity activity, boolean isLoginStage) {
        Logger.logWarn("startSwitchActivity ===========>");
        Intent intent = new Intent(activity, OriginalLoginActivity.class);
        putScreenOrientation(intent);
        intent.putExtra("IK_REQUEST_STAGE", "SWITCH_ACTIVITY");
        intent.putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", isLoginStage);
        activity.startActivity(intent);
    }

    public final void startLoginSwitchActivity(Activity activity) {
        Logger.logWarn("startLoginSwitchActivity ===========>");
        Intent intent = new Intent(activity, OriginalLoginActivity.class);
        putScreenOrientation(intent);
        intent.putExtra("IK_REQUEST_STAGE", "LOGIN_SWITCH_ACTIVITY");
        activity.startActivity(intent);
    }

    /*****************  end new activity **********************/

    public final void setPendingActivity(Activity activity) {
        this.pendingActivityRef = new SoftReference<Activity>(activity);
    }

    public final void setCurrentActivity(Activity activity) {
        this.currentActivityRef = new SoftReference<Activity>(activity);
    }

    public final Activity getCurrentActivity() {
        return currentActivityRef == null ? null : (Activity) currentActivityRef.get();
    }

    public final Activity getPendingActivity() {
        return pendingActivityRef == null ? null : (Activity) pendingActivityRef
                .get();
    }

    /**
     * Returns true only when a login was started, a current activity was set and has not been
     * reclaimed, and that activity is not finishing.
     */
    public final boolean isLoginReady() {
        if (!loginPending)
            return false;
        if (currentActivityRef == null)
            return false;
        if (currentActivityRef.get() == null)
            return false;

        return !currentActivityRef.get().isFinishing();
    }

    public final void startGoogleGuestLogin()
    {
        // Captured so that the anonymous callback can store loginRequest on the manager and pass
        // it to the helper classes.
        final LoginFlowManager manager = this;

        ThirdPlatform thirdPlatform = GarnetixController.getInstance().thirdPlatformManager.getThirdPlatformByName("GoogleGame");
        Log.e("","thirdPlatform = "+thirdPlatform);
        // When no GoogleGame platform with Google support exists, the choose-login screen opens
        // instead, using the controller's context cast to an Activity.
        if (thirdPlatform != null && thirdPlatform.isSupportGoogle()) {

            thirdPlatform.requestLogin(new ThirdPlatform.LoginCallback() {
                @Override
                public void onLoginSuccess() {

                }

                @Override
                public void onLoginFailed() {
                    Log.e("","onLoginFailed  登录失败 游客登录");
                    final String username = GarnetixController.getInstance().accountManager.getUsername();
                    final String password = GarnetixController.getInstance().accountManager.getPassword();
                    // The guest request is stored before the branch so that the loading dialog's
                    // switch button and DelayedConnectThread can find it on the manager.
                    manager.loginRequest = new GuestLoginCallback(manager);
                    GarnetixController.getInstance().postToMain(new LoadingDialogRunnable(
                            manager));
                    // The account store returns empty strings for values never saved. With both
                    // empty, the guest request is connected after one second on
                    // DelayedConnectThread. If either value is present, the stored account is used
                    // instead.
                    if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
                        new DelayedConnectThread(manager).start() ;
                        return;
                    }
                    String loginName = username;
                    String loginPwd = password;
                    if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(loginPwd)) {
                        loginName = GarnetixController.getInstance().accountManager.getUsername();
                        loginPwd = GarnetixController.getInstance().accountManager.getPassword();
                    }
                    // The account request is connected straight away on this callback's thread and
                    // is not stored on the manager, so the dialog's switch button does not
                    // interrupt it.
                    new AccountLoginCallback(manager, loginName  , loginPwd ).connect();
                }
            });
        }else {
            Log.e("","不支持Google 游客登录");
            final Activity activity = (Activity) GarnetixController.getInstance().getContext();
            Intent intent = new Intent(activity, OriginalLoginActivity.class);
            putScreenOrientation(intent);
            intent.putExtra("IK_REQUEST_STAGE", "CHOOSW_LOGIN_STATE");
            activity.startActivity(intent);
        }

    }
}
