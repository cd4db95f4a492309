/*
 * Translates analytics event names into Garnetix track events and forwards them, with a copy of
 * the caller's parameters, to the platform's track manager. The static name table is the only
 * state; each call runs on the caller's thread, and purchases get an extra data payload.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.manager.TrackManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics plugin: the service's events that have a Garnetix track event go to the track
 * manager. activated_app (Garnetix sends OPEN itself), user_update, heartbeat and tutorial_step
 * have none and are only logged.
 */
public class AnalyticsGarnetix implements InterfaceAnalytics {

    private static final String TAG = "AnalyticsGarnetix";
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<String, String> EVENTS = new HashMap<String, String>();

    static {
        EVENTS.put("completed_login", TrackManager.LOGIN);
        EVENTS.put("completed_registration", TrackManager.REGISTER);
        EVENTS.put("completed_tutorial", TrackManager.COMPLETED_TUTORIAL);
        EVENTS.put("completed_pay", TrackManager.VERIFIED_ORDER);
    }

    public AnalyticsGarnetix(Context context) {
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        String name = EVENTS.get(eventName);
        // An unmapped name is dropped with a debug log, and nothing is tracked.
        if (name == null) {
            Log.d(TAG, "no track event for " + eventName);
            return;
        }
        TrackManager.EventBuilder builder = new TrackManager.EventBuilder(name);
        // A copy, so later changes to the caller's map do not reach the event; a null map throws
        // here.
        builder.setParams(new HashMap<String, String>(params));
        if (TrackManager.VERIFIED_ORDER.equals(name)) {
            // the purchase tracker reads {"currency","amount"} from "data"
            JSONObject data = new JSONObject();
            try {
                // E.g. currency USD and price 4.99 give {"currency":"USD","amount":"4.99"} as
                // strings; a missing value leaves its key out.
                data.put("currency", params.get("currency")).put("amount", params.get("price"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            builder.put("data", data.toString());
        }
        GarnetixPlatform.getInstance().getTrackManager().trackEvent(builder);
    }
}
