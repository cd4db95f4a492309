/*
 * Reads a JSON list of plugins from the app assets, builds each plugin class by reflection with
 * the Activity as its Context, and files it by id in the singleton registry its type names.
 * Developer settings go into Wrapper first, so they are in place when the plugin constructors run.
 * release walks the same registries and drops every plugin.
 */
package com.peltetra.framework.java;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.peltetra.framework.Wrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the plugins listed in the shipped plugin settings, a JSON array of
 * {"type":"user|social|push|iap|share|analytics","id":"...","class":"..."} in build order.
 */
public class RSDK {

    private static final String TAG = "RSDK";
    private static final String PLUGIN_FILE = "rsdk_plugins.json";
    private static final RSDK sInstance = new RSDK();

    /** The registry of each plugin type, as the plugin settings name it. */
    private static final Map<String, RSDKBase> REGISTRIES = new LinkedHashMap<String, RSDKBase>();

    static {
        // The map's order fixes the order in which release visits the registries: user, social,
        // push, iap, share, analytics.
        REGISTRIES.put("user", RSDKUser.getInstance());
        REGISTRIES.put("social", RSDKSocial.getInstance());
        REGISTRIES.put("push", RSDKPush.getInstance());
        REGISTRIES.put("iap", RSDKIAP.getInstance());
        REGISTRIES.put("share", RSDKShare.getInstance());
        REGISTRIES.put("analytics", RSDKAnalytics.getInstance());
    }

    public static RSDK getInstance() {
        return sInstance;
    }

    /**
     * Hashtable rejects null values, so a null argument is skipped and any value an earlier call
     * stored under that key stays.
     */
    private static void putInfo(Hashtable<String, String> info, String key, String value) {
        if (value != null) info.put(key, value);
    }

    public void initPluginSystem(Activity context, String appKey, String appSecret, String privateKey, String oauthLoginServer) {
        Hashtable<String, String> info = Wrapper.getDeveloperInfo();
        putInfo(info, "appKey", appKey);
        putInfo(info, "appSecret", appSecret);
        putInfo(info, "privateKey", privateKey);
        putInfo(info, "oauthLoginServer", oauthLoginServer);

        JSONArray list;
        try {
            InputStream in = context.getAssets().open(PLUGIN_FILE);
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) text.write(buf, 0, n);
            in.close();
            list = new JSONArray(text.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + PLUGIN_FILE, e);
            // An unreadable or malformed file builds no plugins at all, though the developer
            // settings above are already stored.
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            // A non-object element or a type missing from REGISTRIES is skipped, and later entries
            // are still built.
            RSDKBase registry = entry == null ? null : REGISTRIES.get(entry.optString("type"));
            if (registry == null) {
                Log.e(TAG, "bad plugin entry " + entry);
                continue;
            }
            try {
                // The class needs a public constructor taking exactly a Context. A missing "class"
                // or "id" key throws JSONException, which is caught below like a failed
                // constructor, so only that entry is not registered.
                Object plugin = Class.forName(entry.getString("class")).getConstructor(Context.class).newInstance(context);
                registry.addPlugin(entry.getString("id"), plugin);
            } catch (Exception e) {
                Log.e(TAG, "cannot build plugin " + entry, e);
            }
        }
    }

    public void release() {
        for (RSDKBase registry : REGISTRIES.values()) registry.release();
    }
}
