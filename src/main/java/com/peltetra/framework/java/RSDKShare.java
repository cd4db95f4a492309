package com.peltetra.framework.java;

import android.util.Log;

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
        InterfaceShare plugin = (InterfaceShare) plugins.get(pluginId);
        if (plugin != null) {
            plugin.share(table(info));
        } else {
            Log.w(TAG, "no share plugin " + pluginId);
        }
    }
}
