package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.entity.User;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.broadCastReceiver.MyBroadcastReceiver;

import java.util.Hashtable;

/**
 * Static bridge between the plugin classes and GarnetixPlatform. All state is process-wide, so every
 * plugin instance shares one init result, one login session and one set of callbacks.
 */
public class GarnetixWrapper {

    private static final String SDK_VERSION = "1.0.0";
    private static final String PLUGIN_VERSION = "1.0";
    private static final String PLUGIN_ID = "700003";
    public static ILoginCallback mInitCallback = null;
    public static ILoginCallback mILoginCallback = null;
    private static ILoginCallback mAccontSwitchListener = null;
    private static Activity mActivity = null;
    private static boolean mIsInited = false;
    private static boolean mDebug = false;
    private static boolean mIsToolBar = false;
    private static String mUserId;
    private static String mAuthLoginServer;
    public static boolean isConfigChange = false;
    private static boolean sIsLogined = false;
    private static final String TAG = "GarnetixWrapper";
    private static String userIDPrefix = "";
    private static String userType = "";

    private static String SDK_SERVER_NAME = "movgaxdzz";
    public static String r_token = "";
    private static String r_refresh_token = "";
    public static String r_pid = "";
    private static String r_nickname = "";
    private static String r_userType = "1";
    private static String r_customData = "";
    private static String r_login_time = "";
    private static String r_sign = "";
    private static String r_platform_sdk_data = "";
    private static String r_ext1 = "";
    private static String r_ext2 = "";
    private static String r_ext3 = "";
    private static String _garnetixUserType = "";
    public static String _fbUid = "";
    private static String  _thridplatfromUserId;
    private static boolean hasInit = false;

    public static String getSDKServerName() {
        return SDK_SERVER_NAME;
    }

    public static String getUserIDWithPrefix() {
        return userIDPrefix + getUserID();
    }

    public static String getUserIDPrefix() {
        return userIDPrefix;
    }

    public static void setUserIDPrefix(String theUserIDPrefix) {
        userIDPrefix = theUserIDPrefix;
    }

    public static String getLoginUserType() {
        return userType;
    }

    private static void LogD(String msg) {
        if (mDebug) {
            Log.d(TAG, msg);
        }
    }

    private static void LogE(String msg, Exception e) {
        e.printStackTrace();
    }

    /**
     * Exchanges the Garnetix id and token captured in userLogin (r_pid, r_token) for the framework's
     * login data from mAuthLoginServer. The callback gets 2 on success and 5 on a network error or
     * a rejected response.
     */
    public static void getAccessToken(Context context, final ILoginCallback callback) {
        Hashtable<String, String> getAccessInfo = new Hashtable();
        Log.d(TAG, "AAAAAA");
        Log.d(TAG, mAuthLoginServer);
        getAccessInfo.put("server_url", mAuthLoginServer);
        // The private r_ fields are never reassigned in this class. The request therefore always
        // carries r_userType "1" and the initial empty strings for the rest.
        getAccessInfo.put("rsdk_param", UserWrapper.formatLoginRequestData(SDK_SERVER_NAME, r_token,
                r_refresh_token, r_pid, r_nickname, r_userType, r_customData, r_login_time, r_sign,
                r_platform_sdk_data, r_ext1, r_ext2, r_ext3).toString());

        UserWrapper.getAccessToken(context, getAccessInfo, new SdkHttpListener() {

            @Override
            public void onError() {
                Log.d(TAG, "getAccessToken onError");
                LogD("getAccessToken onError");
                sIsLogined = false;
                callback.onFailed(5, "getAccessToken onError");
            }

            @Override
            public void onResponse(String response) {
                LoginCallbackDataInfo loginCallbackDataInfo = UserWrapper.handlerLoginDataFromServer(response, callback);
                // A null result from the server data is treated as a failed login.
                if (loginCallbackDataInfo != null) {
                    Log.d(TAG, "onResponse 1");
                    sIsLogined = true;
                    setUserIDPrefix(loginCallbackDataInfo.pid_prefix);
                    userType = loginCallbackDataInfo.user_type;
                    // A facebook-type Garnetix account replaces the server's user type with "2" and
                    // publishes the third-party id in _fbUid. Any other account clears _fbUid, so
                    // an earlier Facebook id does not carry into the next session.
                    if ("facebook".equals(_garnetixUserType)) {
                        userType = "2";
                        _fbUid = _thridplatfromUserId;
                    } else {
                        _fbUid = "";
                    }
                    System.out.println("movgafbuid-->" + _fbUid);
                    if (loginCallbackDataInfo.pid != null && !loginCallbackDataInfo.pid.equals("") && !loginCallbackDataInfo.pid.isEmpty()) {
                        // Only a non-empty pid replaces mUserId. An empty pid leaves the previous
                        // user id in place.
                        mUserId = loginCallbackDataInfo.pid;
                    }
                    callback.onSuccessed(2, loginCallbackDataInfo.toString());
                } else {
                    Log.d(TAG, "onResponse 0");
                    sIsLogined = false;
                    // Code 5 arrives through onSuccessed here. UserGarnetix.login forwards the code
                    // unchanged from either method, so it reports the same result either way.
                    callback.onSuccessed(5, "login fail");
                }
            }
        });
    }

    public static String getPluginId() {
        return PLUGIN_ID;
    }

    public static String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getUserID() {
        return mUserId;
    }

    public static boolean ismIsToolBar() {
        return mIsToolBar;
    }

    public static void setmIsToolBar(boolean mIsToolBar) {
        GarnetixWrapper.mIsToolBar = mIsToolBar;
    }

    /**
     * Stores the activity and listener on every call. Only a call made before init succeeds sets
     * the login server, registers the receiver and activity callback, and starts SDK init. The
     * return value is mIsInited at the moment this returns. The init outcome itself reaches
     * listener from the platform callback as 0 or 1.
     */
    public static boolean initSDK(Activity activity, Hashtable<String, String> cpInfo, final ILoginCallback listener) {

        Log.d(TAG, cpInfo.toString());
        Log.i(TAG, cpInfo.get("oauthLoginServer"));

        mInitCallback = listener;
        mActivity = activity;
        if (isInited()) {
            Log.e(TAG, "QZJinitSDK1");
            // With isConfigChange set, the current process is ended here.
            if (isConfigChange) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            mInitCallback.onSuccessed(0, "INIT_SUCCESS");
        } else {
            mAuthLoginServer = cpInfo.get("oauthLoginServer");

            // isConfigChange gates the lifecycle forwarding in setActivityCallback. It is public
            // and can be set outside this class.
            IntentFilter filter = new IntentFilter("android.intent.action.CONFIGURATION_CHANGED");
            mActivity.registerReceiver(new MyBroadcastReceiver(), filter);
            // 辅助Activity回调接口.
            setActivityCallback();
            initMovgasdk();
        }
        return isInited();
    }
    /**
     * 获取所有申请到的权限
     * @return the requested permissions, or null if the package info is unavailable
     */
    private static String[] getApplyPermissions() {
        String[] permissions = null;
        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
            //get all permissions what you apply
            permissions = packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissions;
    }
    /**
     * hasInit allows GarnetixPlatform.init once per process, even if that init fails. After a
     * failure, later calls only log and isInited() stays false.
     */
    public static void initMovgasdk() {
        if(hasInit){
            LogD("QZJinitSDK2");
        }else{
            hasInit = true;
            String permissions[] = getApplyPermissions();
            for (String permission : permissions) {
                Log.d(TAG,"_____" + permission);
            }
            /**
             * 初始化SDK，传入当前activity以及你所有申请的权限
             * note: 你所有申请到的权限是String[]，这个权限是在sdk接入的过程中产生的，所有的权限必须保留，
             * 否则不能正常使用sdk.如果需要进行回调，传入PlatformInitCompleteCallback.
             */
            GarnetixPlatform.init(mActivity, getApplyPermissions(), new GarnetixPlatform.PlatformInitCompleteCallback() {

                /**
                 * 回调方法, if init is success, the result is 0, else the init would not work.
                 * @param result
                 */
                public void onPlatformInitComplete(int result) {
                    // Only result 0 counts as success. Any other value reports code 1 and leaves
                    // mIsInited false.
                    switch (result) {
                        case 0:
                            Log.e(TAG, "QZJinitSDK3 init success");
                            mIsInited = true;
                            mInitCallback.onSuccessed(0, "INIT_SUCCESS");
                            break;
                        default:
                            mIsInited = false;
                            mInitCallback.onFailed(1, "INIT_FAIL");
                            Log.e(TAG,"GarnetixSDK Init Failed.");
                            break;
                    }
                }
            });
        }
    }
    public static boolean isInited() {
        return mIsInited;
    }

    public static boolean isLogined() {
        return sIsLogined;
    }

    /**
     * True only when an active network exists and reports itself available. Any exception during
     * the lookup yields false.
     */
    public static boolean networkReachable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean available = false;
            if (networkInfo != null) {
                available = networkInfo.isAvailable();
            }
            return available;
        } catch (Exception e) {
            LogE("netWork error", e);
        }
        return false;
    }

    /**
     * Builds the switch listener at most once. Both outcomes go to UserGarnetix.actionResult with
     * their codes unchanged.
     */
    private static void setAccoutSwitch() {
        LogD("setAccoutSwitch");
        if (mAccontSwitchListener == null) {
            mAccontSwitchListener = new ILoginCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    UserGarnetix.actionResult(code, msg);
                }

                @Override
                public void onSuccessed(int code, String msg) {
                    System.out.println("\n<-switch success->");
                    UserGarnetix.actionResult(code, msg);
                }
            };
        }
    }
    /**
     * Start, resume and stop reach GarnetixPlatform only after a successful init and while
     * isConfigChange is false. The other lifecycle callbacks do nothing.
     */
    private static void setActivityCallback() {
        IActivityCallback activityCallback = new IActivityCallback() {

            @Override
            public void onStop() {
                if (!isConfigChange && mIsInited) {
                    GarnetixPlatform.getInstance().onActivityStop();
                }
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {

            }

            @Override
            public void onResume() {
                System.out.println("onResume");
                if (!isConfigChange && mIsInited) {
                    GarnetixPlatform.getInstance().onActivityResume();
                }
            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onPause() {
            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void onDestroy() {
                System.out.println("<--onDestroy-->");
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {

            }

            @Override
            public void onConfigurationChanged(Configuration config) {
            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Results with request codes 64206 and 64207 are not passed to GarnetixPlatform. All
                // other results are, without the init check the other callbacks use.
                if (requestCode != 64207 && 64206 != requestCode) {
                    GarnetixPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
                }
            }

            @Override
            public void onStart() {
                if (!isConfigChange && mIsInited) {
                    GarnetixPlatform.getInstance().onActivityStart();
                }
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

            }
        };
        PluginWrapper.setActivityCallback(activityCallback);
    }

    public static void setDebugMode(boolean debug) {
        mDebug = debug;
    }

    public static void setLogined(boolean isLogin) {
        sIsLogined = isLogin;
    }

    /**
     * Fast login through GarnetixPlatform. On success the Garnetix user id, token, user type and
     * third-party id are kept, then exchanged via getAccessToken. Both a failure and a cancel
     * report code 6.
     */
    public static void userLogin(final Activity activity, final ILoginCallback listener){
        mActivity = activity;
        mILoginCallback = listener;
        GarnetixPlatform.getInstance().getUserManager().requestFast(mActivity, new UserLoginHandler() {
            /**
             * Notify user login success.
             * @param user The user instance of garnetix user.
             */
            protected void onLoginSuccess(com.garnetix.entity.User user) {
                Log.d(TAG, "garnetixUser" + user.getUserId() + "token" + user.getToken() + user.toString());
                r_pid = user.getUserId();
                r_token  = user.getToken();
                _garnetixUserType = user.getUserType();
                _thridplatfromUserId = user.getThirdPlatfromUserId();
                getAccessToken(activity,mILoginCallback);
            }

            /**
             * Notify user login failed.
             */
            protected void onLoginFailed() {
                mILoginCallback.onFailed(6,"login cancel");
            }

            /**
             * Notify user login cancel.
             */
            protected void onUserCancel() {
                mILoginCallback.onFailed(6,"login cancel");
            }
        });
    }

    /**
     * Only sets the flag read by ismIsToolBar. Nothing is shown here.
     */
    public static void showToolBar(){
        setmIsToolBar(true);
    }

    public static void closeToolBar(){
        setmIsToolBar(false);
    }

    /**
     * Upgrades the current Garnetix account. It reports through mILoginCallback, which is null until
     * userLogin has run. Success sends 15; failure and cancel both send 5.
     */
    public static void bindAccount(String params){
        GarnetixPlatform.getInstance().getUserManager().requestUpgrade(mActivity, new UserUpgradeHandler() {
            @Override
            protected void onUpgradeSuccess(User user) {
                    System.out.println("upgradeUserInfo-->"+user.getUserId());
                    mILoginCallback.onSuccessed(15, "");
            }

            @Override
            protected void onUpgradeFailed() {
                mILoginCallback.onFailed(5,"bind failed");
            }

            @Override
            protected void onUserCancel() {
                mILoginCallback.onFailed(5,"bind failed");
            }
        });
    }
}
