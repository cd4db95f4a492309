/*
 * Handles the install-referrer broadcast. The "referrer" extra is URL-decoded, logged and sent as
 * a pingback through the controller's network client. If building or sending that request throws,
 * the value is stored in the "GarnetixReferrer" preferences under "Referrer" instead. Either way,
 * the same intent is then passed on to the trackers listed in the XML run config, which are
 * reached by reflection. Other actions, or an intent with no referrer extra, lead to no pingback
 * and no forwarding.
 */
package com.garnetix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.manager.ShareManager;
import com.garnetix.network.InstallReferrerPingback;
import com.garnetix.utils.Logger;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GarnetixReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo("GarnetixReferrerReceiver", "Receive Intent : " + intent.getAction());
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            String rawReferrer = intent.getStringExtra("referrer");
            if (rawReferrer != null) {
                // The single-argument decode uses the platform default charset; for example
                // "utm_source%3Dx" becomes "utm_source=x".
                String referrer = URLDecoder.decode(rawReferrer);
                if (context.getApplicationContext() != null) {
                    // The application context is used for the preference write and the forwarding,
                    // so neither keeps the receiver's own context.
                    context = context.getApplicationContext();
                }
                if (referrer != null && referrer.length() != 0) {
                    Logger.logInfo("GarnetixReferrerReceiver", "Referrer:" + referrer);
                } else {
                    Logger.logInfo("GarnetixReferrerReceiver", "Have No Referrer.");
                }
                // Any exception here falls back to saving the referrer. commit() writes
                // synchronously, so the value is on disk before onReceive returns.
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("referrer", referrer);
                    InstallReferrerPingback referrerPingback = new InstallReferrerPingback(params);
                    GarnetixController.createNetworkClient().connect(referrerPingback.request);
                } catch (Exception ex) {
                    Logger.logWarn("GarnetixReferrerReceiver", "Send Referrer throw Exceptions.Try save it.");
                    Logger.logException(ex);
                    //Request failed, save it.
                    SharedPreferences preferences = context.getSharedPreferences("GarnetixReferrer", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("Referrer", referrer);
                    editor.commit();
                }

                //forward to Adjust
                forwardToTrackers(context, intent);

            }
            Logger.logError("-------checkTrackReferrer-------------");
        }
    }

    /**
     * Reads the tracker list from the XML run config. For each entry named "Adjust", it creates
     * com.adjust.sdk.ReferrerReceiver by reflection and calls its onReceive with the same context
     * and intent. A missing class or a failing call is logged and the loop moves on. A null list
     * forwards nothing, and duplicate "Adjust" entries invoke the receiver once each.
     */
    private void forwardToTrackers(Context context, Intent intent) {
        GarnetixRunConfig config = GarnetixRunConfig.initFromXML(context);
        List<ShareManager.ShareRequest.PlatformConfig> trackers = config.getTrackerList();
        if (trackers != null) {
            for (ShareManager.ShareRequest.PlatformConfig tracker : trackers) {
                String name = tracker.getName();
                Logger.logError("-------checkTrackReferrer-------name-----" + name);
                if ("Adjust".equals(name)) {
                    try {
                        Class<?> receiverClass = Class.forName("com.adjust.sdk.ReferrerReceiver");
                        Object adjustReceiver = receiverClass.newInstance();
                        // getDeclaredMethod finds only an onReceive declared on that class itself,
                        // not an inherited one.
                        Method onReceive = receiverClass.getDeclaredMethod("onReceive",Context.class,Intent.class);
                        onReceive.invoke(adjustReceiver, context, intent);
                    } catch (Exception e) {
                        Logger.logWarn("Error when calling adjust's ReferrerReceiver");
                        Logger.logException(e);
                    }
                    Logger.logError("-------checkTrackReferrer-------receiverInvoke-----");
                }
            }
        }
    }
}
