/*
 * Hands share data to one share plugin by id, after table drops null keys and values. An unknown
 * id only logs.
 */
package com.peltetra.framework.java;

import com.peltetra.framework.InterfaceShare;

import java.util.Map;

/**
 * The share plugins.
 */
public class RSDKShare extends RSDKBase {

    private static final RSDKShare sInstance = new RSDKShare();

    public static RSDKShare getInstance() {
        return sInstance;
    }

    public void share(String pluginId, Map<String, String> info) {
        InterfaceShare plugin = (InterfaceShare) plugin(pluginId);
        if (plugin != null) plugin.share(table(info));
    }
}
