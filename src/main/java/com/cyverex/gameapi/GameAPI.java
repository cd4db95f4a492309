/*
 * Keeps static state for the game side: the activity, the PlatformService and two listeners, all
 * set by setup and setListener. Every response goes through outputResponse: it reaches the
 * listener passed with the call, else the setup listener, and the game handler also gets a copy.
 * getConfigData loads the asset settings once, using the activity kept by setup, so setup must run
 * before the first settings read.
 */
package com.cyverex.gameapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.cyverex.gameapi.util.ActionListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's side of the platform: it holds the game activity, the platform service and the
 * listener given at setup. The game calls the service's jobs on getService(), and every response
 * comes back through a listener: the one passed with the call, else the setup listener.
 */
public class GameAPI {

    private static final String TAG = "GameAPI";
    /** Game settings shipped in the app's assets (Properties format). */
    private static final String CONFIG_FILE = "game_config.properties";

    private static Activity sActivity;
    private static PlatformService sService;
    /**
     * The listener given at setup; it receives a response whenever the call passed no listener of
     * its own.
     */
    private static ActionListener sListener;
    /**
     * The game handler from setListener; it may be null, and then only the chosen listener is
     * called.
     */
    private static ActionListener sGame;
    private static Properties sConfig;

    public static void setup(Activity activity, PlatformService service, ActionListener listener) {
        sActivity = activity;
        sService = service;
        sListener = listener;
        // The service gets the same setup listener, so its own callbacks reach the game the same
        // way.
        service.setup(activity, listener);
    }

    /**
     * Nothing to register: the game reaches the service through getService(), and setup keeps
     * the activity.
     */
    public static void initCustomFunctions(Bundle savedInstanceState, Activity activity) {
    }

    /**
     * The service the game calls, e.g. GameAPI.getService().login(data, listener).
     */
    public static PlatformService getService() {
        return sService;
    }

    /**
     * The game's handler: it receives every response, besides the listener each one is sent to
     * (the call's own, else the setup listener). Set it before the game activity starts to see the
     * responses sent during setup.
     */
    public static void setListener(ActionListener listener) {
        sGame = listener;
    }

    /**
     * A value of the shipped game settings, or null when the key is absent.
     */
    public static synchronized String getConfigData(String key) {
        // Loaded on first use and kept; when the read fails, the empty Properties is still cached,
        // so every later key returns null and the file is not read again.
        if (sConfig == null) {
            Properties config = new Properties();
            try {
                InputStream in = sActivity.getAssets().open(CONFIG_FILE);
                config.load(in);
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "cannot read " + CONFIG_FILE, e);
            }
            sConfig = config;
        }
        return sConfig.getProperty(key);
    }

    public static String getPlatformName() {
        return getConfigData("platformname");
    }

    public static void outputResponse(int code, JSONObject data, ActionListener listener) {
        // For example, login(data, L) answers to L; a text response from outputResponse(code, msg)
        // passes null, so it goes to the setup listener.
        ActionListener target = listener != null ? listener : sListener;
        if (target != null) {
            target.callback(code, data);
        } else {
            Log.w(TAG, "no listener for response " + code);
        }
        // The handler gets its copy only when it is not already the target, so a handler that is
        // also the setup listener is called once, not twice.
        if (sGame != null && sGame != target) {
            sGame.callback(code, data);
        }
    }

    /**
     * A response with a text payload, sent to the setup listener as {"data": msg} ({} for null).
     */
    public static void outputResponse(int code, String msg) {
        JSONObject data = new JSONObject();
        try {
            // putOpt leaves the key out when msg is null, which gives {}.
            data.putOpt("data", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        outputResponse(code, data, null);
    }

    public static void apiResponse(int code, String msg) {
        // Both of these helpers send to the setup listener, with no listener of their own.
        outputResponse(code, msg);
    }

    public static void apiResponseToGame(int code, String msg) {
        outputResponse(code, msg);
    }
}
