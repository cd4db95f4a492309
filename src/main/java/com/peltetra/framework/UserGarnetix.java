/*
 * Creates a user plugin that hands login, logout, account switching and game-user binding to
 * GarnetixPlatform, mostly through GarnetixWrapper. Every outcome goes through the static
 * actionResult into UserWrapper.onActionResult as a numeric code: 0 or 1 for init, the codes from
 * GarnetixWrapper.userLogin for login, 7 for logout and 15 for a switch or a bind. setGameUserInfo
 * binds the player to the platform and can then fetch currency and region into the static
 * customData and currency, which customAction later returns.
 */
package com.peltetra.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.entity.User;
import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.manager.UserManager;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User plugin backed by GarnetixWrapper. Constructing it starts SDK init. The statics point at the
 * most recent instance and activity.
 */
@SuppressLint("DefaultLocale")
public class UserGarnetix implements InterfaceUser {

    private static final String LOG_TAG = "Usermovga";
    private static  Activity mActivity = null;
    private static InterfaceUser mUserInterface = null;
    /**
     * Holds "currency_region", for example "USD_US". The default stays until callCurrency gets a
     * response in which both fields are non-empty.
     */
    private static String customData = "USD_US";
    /**
     * Public and static, so other code can read the currency directly. It is updated together with
     * customData.
     */
    public static String currency = "USD";
    private static boolean mDebug = false;

    @Override
    public String getUserIDWithPrefix() {
        return GarnetixWrapper.getUserIDWithPrefix();
    }

    @Override
    public String getUserIDPrefix() {
        return GarnetixWrapper.getUserIDPrefix();
    }

    @Override
    public String getLoginUserType() {
        return GarnetixWrapper.getLoginUserType();
    }

    public UserGarnetix(Context context) {
        mActivity = (Activity) context;
        // This is set before configDeveloperInfo runs, so init results reported during
        // construction reach this instance.
        mUserInterface = this;
        Hashtable<String, String> info = Wrapper.getDeveloperInfo();
        configDeveloperInfo(info);
    }

    private static void LogD(String msg) {
        if (mDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * Static, so GarnetixWrapper's listeners can report without holding an instance. The result
     * goes to whichever instance was constructed last.
     */
    public static void actionResult(int code, String msg) {

        LogD("actionResult code="+code+" msg="+msg);
        UserWrapper.onActionResult(mUserInterface, code, msg);
    }

    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {

        LogD("initDeveloperInfo invoked " + cpInfo.toString());
        ILoginCallback initCallback = new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                // Any init success maps to 0 and any failure maps to 1, whatever code arrives.
                actionResult(0, msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                actionResult(1, msg);
            }
        };
        // The boolean return is ignored, so results come only through initCallback. No callback
        // comes when an earlier init in this process has already failed, because initMovgasdk then
        // only logs.
        GarnetixWrapper.initSDK(mActivity, cpInfo, initCallback);
    }

    @Override
    public String getPluginId() {
        return GarnetixWrapper.getPluginId();
    }

    @Override
    public String getPluginVersion() {
        return GarnetixWrapper.getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        return GarnetixWrapper.getSDKVersion();
    }

    @Override
    public String getUserID() {
        return GarnetixWrapper.getUserID();
    }

    @Override
    public boolean isLogined() {
        return GarnetixWrapper.isLogined();
    }

    @Override
    public boolean isSupportFunction(String funcName) {
        // Matches by name alone against all public methods, inherited ones included. For example,
        // "logout" and "hashCode" both return true.
        Method[] allMethods = UserGarnetix.class.getMethods();
        for (int i = 0; i < allMethods.length; i++) {
            if (allMethods[i].getName().equals(funcName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void login() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Without a successful init, login reports code 5 and never contacts the platform.
                if (!GarnetixWrapper.isInited()) {
                    actionResult(5, "initSDK fail!");
                } else {
                    // Codes pass through unchanged: 2 when the token exchange succeeds, 5 when it
                    // fails, and 6 when the platform login fails or is cancelled.
                    GarnetixWrapper.userLogin(mActivity,new ILoginCallback() {
                        @Override
                        public void onSuccessed(int code, String msg) {
                            actionResult(code, msg);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            actionResult(code, msg);
                        }
                    });
                }
            }
        });
    }
    private void callCurrency() {
        GarnetixPlatform.getInstance().getAdditionalManager().requestAdditional(mActivity, new AdditionalHandler() {

            protected void getAdditionalSuccess(String response) {
                Log.d(LOG_TAG,response);
                try {
                    JSONObject info = new JSONObject(response);
                    // optString returns "" for a missing key, so the empty checks decide. For
                    // example, {"currency":"EUR","region":"DE"} sets customData to "EUR_DE" and
                    // currency to "EUR".
                    if (info.optString("currency") != null && !"".equals(info.optString("currency"))
                            && info.optString("region") != null && !"".equals(info.optString("region"))) {
                        customData = info.optString("currency")+"_"+info.optString("region");
                        currency = info.optString("currency");
                    }

                } catch (JSONException e) {
                    // A response that cannot be parsed resets both fields to their defaults.
                    // Failure and cancel leave the previous values in place.
                    customData = "USD_US";
                    currency = "USD";
                }

            }

            protected void getAdditionalFailed() {
            }

            protected void onCancel() {
            }
        });
    }

    public void logout() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideToolBar();
                GarnetixWrapper.setLogined(false);
                // Reports code 7 through UserWrapper directly rather than through actionResult. No
                // platform logout is requested here.
                UserWrapper.onActionResult(mUserInterface, 7, "logout success");
            }
        });
    }

    /**
     * Clears local login state on the main thread while requesting platform logout from the
     * calling thread. Both logout outcomes are reported to the framework as code 15.
     */
    public void accountSwitch() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideToolBar();
                GarnetixWrapper.setLogined(false);
            }
        });
        GarnetixPlatform.getInstance().getUserManager().requestLogout(new UserLogoutHandler(){
            protected void onUserNotLogin(){
                actionResult(15, "logout success");
            }

            protected void onLogoutSuccess(User user){
                actionResult(15, "logout success");
            }
        });
    }

    public void showToolBar(int place) {

    }

    public void hideToolBar() {

    }

    @Override
    public void setDebugMode(boolean debug) {
        mDebug = debug;
        GarnetixWrapper.setDebugMode(mDebug);
    }

    @Override
    public void setGameUserInfo(GameUserInfo info) {
        System.out.println("setGameUserInfo-->" + info);
        if (info != null) {
            // Maps zoneID, gameUserName and gameUserID onto the platform's server id, username and
            // user id before any currency request.
            GarnetixPlatform.getInstance().getUserManager().bindGameUserInfo(new UserManager.GameUserInfo().setServerId(info.zoneID).setUsername(info.gameUserName).setUserId(info.gameUserID));


            // Currency is fetched only for logType "0" or "1". When isNew is "1", the fetch waits
            // 8000 ms on a Timer thread; otherwise it runs at once on the calling thread.
            if ("0".equals(info.logType)||"1".equals(info.logType)) {
                if("1".equals(info.isNew)){
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run(){
                            callCurrency();
                        }
                    }, 8000);
                }else{
                    callCurrency();
                }
            }

        }
    }

    public String customAction() {
        // Returns the currency_region pair, "USD_US" by default. Only the logged copy is
        // upper-cased; the returned value is not.
        String customData = this.customData;
        Log.d(LOG_TAG,customData.toUpperCase());
        return customData != null ? customData : "";
    }

    public void destroy() {
        // Releases the platform but leaves GarnetixWrapper's mIsInited and hasInit set. A later
        // initSDK in the same process reports success without calling GarnetixPlatform.init again.
        GarnetixPlatform.release();
    }

    public void bindAccount(String params) {
        // Results go to the callback that login installed, so they reach actionResult by the same
        // path as login codes.
        GarnetixWrapper.bindAccount(params);
    }

    public String getFacebookUserID() {
        // Empty unless the last successful login was a facebook-type Garnetix account.
        return GarnetixWrapper._fbUid;
    }
}
