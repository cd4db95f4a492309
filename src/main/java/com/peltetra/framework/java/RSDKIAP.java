/*
 * Starts a payment on one IAP plugin and refuses new ones while mPaying is set. Only resetPayState
 * clears the flag.
 */
package com.peltetra.framework.java;

import android.util.Log;

import com.peltetra.framework.InterfaceIAP;

import java.util.Map;

/**
 * The payment plugins. One payment runs at a time until resetPayState.
 */
public class RSDKIAP extends RSDKBase {

    private static final RSDKIAP sInstance = new RSDKIAP();
    private boolean mPaying = false;

    public static RSDKIAP getInstance() {
        return sInstance;
    }

    public void payForProduct(String pluginId, Map<String, String> productInfo) {
        InterfaceIAP plugin = (InterfaceIAP) plugin(pluginId);
        if (mPaying) {
            Log.w(TAG, "a payment is still running");
        } else if (plugin != null) {
            // The flag is set before the plugin runs, so a plugin that throws leaves it set until
            // resetPayState. An unknown id never sets it.
            mPaying = true;
            plugin.payForProduct(table(productInfo));
        }
    }

    public void resetPayState() {
        mPaying = false;
    }
}
