// Stand-in for the AppsFlyer SDK (AppsFlyerLib), not the real library.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records what it is given instead of sending it: the listener from init, and every tracked event
 * (read by a test through trackedEvents()).
 * No anonymous or local classes and no private members reached from a nested class here: javac
 * would name such a class AppsFlyerLib$1, which is the project's own class in this package.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** The conversion listener given to init (read by AppsFlyerLib$1). */
    static AppsFlyerConversionListener ˏॱ;

    static final List<Tracked> tracked = Collections.synchronizedList(new ArrayList<Tracked>());

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public String getSdkVersion() {
        // Returns fixed text in this stub, where the AppsFlyer SDK returns its version string.
        return "stand-in";
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        // The key and context are ignored in this stub.
        ˏॱ = listener;
        return this;
    }

    /**
     * Empty in this stub; the AppsFlyer SDK starts tracking sessions here.
     */
    public void startTracking(Application application) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        tracked.add(new Tracked(eventName, eventValues == null ? null : new HashMap<String, Object>(eventValues)));
    }

    /** The events tracked so far, oldest first (test hook). */
    public static List<Tracked> trackedEvents() {
        return tracked;
    }

    /** Hands merged attribution data to the conversion listener. */
    static void access$5100(Map<String, String> attribution) {
        if (ˏॱ != null) {
            ˏॱ.onAppOpenAttribution(attribution);
        }
    }

    /** Keeps one value in the stand-in's preferences. */
    static void access$3400(Context context, String key, String value) {
        context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** One tracked event: its name (may be null) and a copy of its values. */
    public static final class Tracked {
        public final String name;
        public final Map<String, Object> values;

        Tracked(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }
}
