/*
 * Sets the static GarnetixWrapper.isConfigChange flag on every broadcast it receives, whatever the
 * intent. Nothing here ever clears the flag.
 */
package com.peltetra.framework.broadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltetra.framework.GarnetixWrapper;

/**
 * Registered by GarnetixWrapper for CONFIGURATION_CHANGED only.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GarnetixWrapper.isConfigChange = true;
    }
}
