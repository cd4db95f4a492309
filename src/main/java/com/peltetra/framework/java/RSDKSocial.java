/*
 * Routes every social call to the plugin registered first, with no id from the caller, by handing
 * firstId to the base lookup.
 */
package com.peltetra.framework.java;

import com.peltetra.framework.InterfaceSocial;

import java.util.Map;

/**
 * The social plugin; calls go to the first one registered.
 */
public class RSDKSocial extends RSDKBase {

    private static final RSDKSocial sInstance = new RSDKSocial();

    public static RSDKSocial getInstance() {
        return sInstance;
    }

    private String firstId() {
        // With no plugins this gives "", which plugin() then logs as missing, so the calls do
        // nothing.
        return plugins.isEmpty() ? "" : plugins.keySet().iterator().next();
    }

    public void callFunction(String funcName) {
        invoke(firstId(), funcName, null);
    }

    public void callFunction(String funcName, RSDKParam param) {
        invoke(firstId(), funcName, param);
    }

    public void inviteFriend(Map<String, String> info) {
        InterfaceSocial plugin = (InterfaceSocial) plugin(firstId());
        // info is passed as given, without the null filtering that table applies elsewhere.
        if (plugin != null) plugin.inviteFriend(info);
    }
}
