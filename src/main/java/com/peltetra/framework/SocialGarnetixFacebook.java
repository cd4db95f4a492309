/*
 * Builds a social plugin whose construction starts Facebook init at once, using the developer info
 * from Wrapper, and whose results all reach SocialWrapper through the static actionResult. Init
 * outcomes are reduced to code 0 or 1. inviteFriend, fbGetFriendsInfo and fbGetMyInfo pass their
 * arguments straight to FacebookWrapper. The sign-in, score, leaderboard and achievement methods
 * do nothing.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Social plugin that delegates init and friend calls to FacebookWrapper and reuses GarnetixWrapper's
 * plugin id and versions. The statics refer to the most recently constructed instance, which
 * receives every actionResult.
 */
public class SocialGarnetixFacebook implements InterfaceSocial{

    private static Activity mActivity = null;
    private static InterfaceSocial mSocialInterface = null;
    private static boolean mDebug = false;

    public SocialGarnetixFacebook(Context context) {
        mActivity = (Activity) context;
        // This is set before configDeveloperInfo runs, so an init callback that fires during
        // construction already reports against this instance.
        mSocialInterface = this;
        Hashtable<String, String> info = Wrapper.getDeveloperInfo();
        configDeveloperInfo(info);
    }

    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        ILoginCallback initCallback = new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                // Every success code from FacebookWrapper becomes 0 and every failure code becomes
                // 1. Only the message is kept.
                actionResult(0, msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                actionResult(1, msg);
            }
        };

        // A false return from initSDK is reported as code 1 here, apart from anything initCallback
        // reports.
        if (!FacebookWrapper.initSDK(mActivity, cpInfo, initCallback)) {
            actionResult(1,"initSDK false");
        }
    }

    public static void actionResult(int code, String msg) {
        System.out.println("actionResult code="+code+" msg="+msg);
        SocialWrapper.onSocialResult(mSocialInterface, code, msg);
    }

    @Override
    public String getPluginVersion() {
        return GarnetixWrapper.getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        return GarnetixWrapper.getSDKVersion();
    }

    public boolean isSupportFunction(String funcName){
        // getMethods lists all public methods, inherited ones included. A name such as "toString"
        // or "wait" therefore returns true, and overloads match by name alone.
        Method[] allMethods = SocialGarnetixFacebook.class.getMethods();
        for(int i=0;i<allMethods.length;i++) {
            if(allMethods[i].getName().equals(funcName)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDebugMode(boolean debug) {
        mDebug = debug;
        FacebookWrapper.setDebugMode(mDebug);
    }

    public void signIn() {

    }

    public void signOut() {

    }

    public void submitScore(String leaderboardId, long score) {
    }

    public void showLeaderboard(String leaderboardId) {
    }

    public void unlockAchievement(Hashtable<String, String> cpInfo) {
    }


    public void showAchievements() {
    }

    @Override
    public Vector<Map<String, String>> getFriends(Map<String, String> usrId) {
        return null;
    }

    @Override
    public String inviteFriend(Map<String, String> info) {
        FacebookWrapper.inviteFriends(info);
        // The return is null whatever the invite does, so callers cannot read its outcome from it.
        return null;
    }

    public String getPluginId() {
        return GarnetixWrapper.getPluginId();
    }

    public void fbGetFriendsInfo(String params) {
        FacebookWrapper.getFriendsInfo(params);
    }

    public void fbGetMyInfo(String params){
        FacebookWrapper.getMyinfo(params);
    }
}
