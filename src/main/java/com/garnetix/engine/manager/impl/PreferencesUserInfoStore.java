/*
 * Implements the account store on top of the private GARNETIX_USERINFO SharedPreferences file,
 * with one key per value. Each save method opens an editor, writes its keys and commits
 * synchronously. Each getter reads one key and returns an empty string or false when the key was
 * never written. The constructor opens the file through the application instance and init reopens
 * it from the run config's context. After release the preferences are null, so init must run again
 * before any other method.
 */
package com.garnetix.engine.manager.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.manager.AccountManager;
import com.garnetix.utils.Logger;

public final class PreferencesUserInfoStore implements AccountManager {

    public SharedPreferences preferences;

    public PreferencesUserInfoStore()
    {
        // Opening the file here lets the store be used before init, provided that
        // GarnetixApplication already has an instance.
        preferences = GarnetixApplication.getInstance().getApplicationContext()
                .getSharedPreferences("GARNETIX_USERINFO", Context.MODE_PRIVATE);
    }
    @Override
    public void init(GarnetixRunConfig config)
    {
        // Both contexts open the same named file, so values written before init remain visible.
        preferences = config.getContext().getSharedPreferences("GARNETIX_USERINFO", Context.MODE_PRIVATE);
    }

    @Override
    public void release()
    {
        this.preferences = null;
    }

    @Override
    public  void saveUsername(String username)
    {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("GARNETIX_USERNAME_", username);
        // commit writes to disk on the calling thread, and its boolean result is ignored here.
        editor.commit();
    }

    @Override
    public  void savePassword(String password)
    {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("GARNETIX_PASSWORD_", password);
        editor.commit();
    }

    @Override
    public void saveLoginInfo(String userId, String displayName, String loginToken)
    {
        SharedPreferences.Editor editor = this.preferences.edit();
        // All three keys go through one editor, so a single commit stores them together.
        editor.putString("GARNETIX_USER_ID", userId);
        editor.putString("GARNETIX_DISPLAY_NAME", displayName);
        editor.putString("GARNETIX_LOGIN_TOKEN", loginToken);
        // This is the only save that logs whether its commit succeeded.
        if (editor.commit())
        {
            Logger.logError("from sp  logintoken save sucess");
        } else {
            Logger.logError("from sp  logintoken save Error");
        }
    }

    @Override
    public  void saveTouristInfo(String touristUserId, String touristLoginToken)
    {
        SharedPreferences.Editor editor = this.preferences.edit();
        // The tourist id and token have their own keys, separate from GARNETIX_USER_ID and
        // GARNETIX_LOGIN_TOKEN, so guest values and account values are kept apart.
        editor.putString("GARNETIX_TOURIST_USERID_KEY", touristUserId);
        editor.putString("GARNETIX_TOURIST_LOGIN_TOKEN_KEY", touristLoginToken);
        editor.commit();
    }

    @Override
    public  String getUsername()
    {
        // Returns an empty string rather than null when no username was saved, which is what the
        // TextUtils.isEmpty checks in LoginFlowManager test for.
        return this.preferences.getString("GARNETIX_USERNAME_", "");
    }

    @Override
    public  String getPassword()
    {
        return this.preferences.getString("GARNETIX_PASSWORD_", "");
    }

    @Override
    public  String getUserId()
    {
        return this.preferences.getString("GARNETIX_USER_ID", "");
    }

    @Override
    public  String getLoginToken()
    {
        return this.preferences.getString("GARNETIX_LOGIN_TOKEN", "");
    }

    @Override
    public  String getTouristUserId()
    {
        return this.preferences.getString("GARNETIX_TOURIST_USERID_KEY", "");
    }

    @Override
    public  String getTouristLoginToken()
    {
        return this.preferences.getString("GARNETIX_TOURIST_LOGIN_TOKEN_KEY", "");
    }

    @Override
    public  void saveLastLoginTime(String dateStr)
    {
        SharedPreferences.Editor editor = this.preferences.edit();
        // The date string is stored exactly as it is given, with no parsing or formatting.
        editor.putString("LAST_TIME_LOGIN_KEY", dateStr);
        editor.commit();
    }

    @Override
    public  void saveUserType(String type)
    {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("GARNETIX_USERTYPE", type);
        editor.commit();
    }

    @Override
    public  String getUserType()
    {
        return this.preferences.getString("GARNETIX_USERTYPE", "");
    }

    @Override
    public  void saveLastStage(String lastStageName)
    {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("LAST_STAGE", lastStageName);
        editor.commit();
    }
    @Override
    public  void saveEmail(String email)
    {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("GARNETIX_EMAIL", email);
        editor.commit();
    }

    @Override
    public  void setFirstLogin(Boolean isFirstLogin)
    {
        SharedPreferences.Editor editor = this.preferences.edit();
        // booleanValue unboxes the argument, so a null argument throws NullPointerException before
        // anything is written.
        editor.putBoolean("FIRST_LOGIN", isFirstLogin.booleanValue());
        editor.commit();
    }
    @Override
    public  void setClickNoneLogin(Boolean status)
    {
        SharedPreferences.Editor editor = this.preferences.edit();
        // Chaining put and commit has the same effect as the separate calls in the other setters.
        editor.putBoolean("CLICKNONELOGIN", status.booleanValue()).commit();
    }
    @Override
    public  Boolean isClickNoneLogin()
    {
        return Boolean.valueOf(this.preferences.getBoolean("CLICKNONELOGIN", false));
    }

    public Boolean isPrivacyAgreed(){
        // Reads false until that key has been written to the same file.
        return Boolean.valueOf(this.preferences.getBoolean("PRIVACEAGREE", false)) ;
    }
}
