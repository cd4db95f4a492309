/*
 * Wraps the user plugins behind typed calls by id. An unknown id logs and gives false or ""
 * instead of failing, and null strings from the plugin come back as "".
 */
package com.peltetra.framework.java;

import com.peltetra.framework.GameUserInfo;
import com.peltetra.framework.InterfaceUser;

/**
 * The user (login) plugins.
 */
public class RSDKUser extends RSDKBase {

    private static final RSDKUser sInstance = new RSDKUser();

    public static RSDKUser getInstance() {
        return sInstance;
    }

    /**
     * plugin() logs a missing id; a plugin that does not implement InterfaceUser makes the cast
     * throw.
     */
    private InterfaceUser user(String pluginId) {
        return (InterfaceUser) plugin(pluginId);
    }

    private static String text(String s) {
        return s != null ? s : "";
    }

    /**
     * The plugin logs in on its own terms; serverId and ext are not passed to it.
     */
    public void login(String pluginId, String serverId, String ext) {
        InterfaceUser plugin = user(pluginId);
        if (plugin != null) plugin.login();
    }

    public boolean isFunctionSupported(String pluginId, String funcName) {
        InterfaceUser plugin = user(pluginId);
        // A missing plugin answers false without asking anything.
        return plugin != null && plugin.isSupportFunction(funcName);
    }

    public String getUserID(String pluginId) {
        InterfaceUser plugin = user(pluginId);
        return plugin != null ? text(plugin.getUserID()) : "";
    }

    public String getUserIDPrefix(String pluginId) {
        InterfaceUser plugin = user(pluginId);
        return plugin != null ? text(plugin.getUserIDPrefix()) : "";
    }

    public String getLoginUserType(String pluginId) {
        InterfaceUser plugin = user(pluginId);
        return plugin != null ? text(plugin.getLoginUserType()) : "";
    }

    /**
     * Static so callers need no instance; it goes through the same singleton as the instance
     * methods.
     */
    public static void setGameUserInfo(String pluginId, GameUserInfo info) {
        InterfaceUser plugin = sInstance.user(pluginId);
        if (plugin != null) plugin.setGameUserInfo(info);
    }
}
