/*
 * Passes an analytics event to the plugin registered under the given id. An unknown id only logs,
 * and a plugin that is not an InterfaceAnalytics makes the cast throw ClassCastException.
 */
package com.peltetra.framework.java;

import com.peltetra.framework.InterfaceAnalytics;

import java.util.Map;

/**
 * The analytics plugins.
 */
public class RSDKAnalytics extends RSDKBase {

    private static final RSDKAnalytics sInstance = new RSDKAnalytics();

    public static RSDKAnalytics getInstance() {
        return sInstance;
    }

    public void logEvent(String pluginId, String eventName, Map<String, String> params) {
        InterfaceAnalytics plugin = (InterfaceAnalytics) plugin(pluginId);
        if (plugin != null) plugin.logEvent(eventName, params);
    }
}
