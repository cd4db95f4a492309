/*
 * Contract for a user plugin: login, login state, user ids with or without their prefix, versions,
 * and the game role.
 */
package com.peltetra.framework;

public interface InterfaceUser {
    String getPluginId();
    String getPluginVersion();
    String getSDKVersion();
    void setDebugMode(boolean debug);
    boolean isSupportFunction(String funcName);
    void login();
    boolean isLogined();
    String getUserID();
    String getUserIDPrefix();
    String getUserIDWithPrefix();
    String getLoginUserType();
    void setGameUserInfo(GameUserInfo info);
}
