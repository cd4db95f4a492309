/*
 * Keeps one static list of plugin activity callbacks and fans each forwarded lifecycle call out to
 * all of them, in registration order. The game activity must call the matching static method from
 * its own lifecycle for plugins to see that event. runOnMainThread gives plugins one way to reach
 * the UI thread from any thread.
 */
package com.peltetra.framework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Hands the game activity's lifecycle to every plugin that registered an IActivityCallback.
 */
public class PluginWrapper {

    /**
     * Nothing in this class removes entries, so a registered callback stays in the list.
     */
    private static final ArrayList<IActivityCallback> sCallbacks = new ArrayList<IActivityCallback>();

    /** A callback already registered is not added again. */
    public static void setActivityCallback(IActivityCallback callback) {
        // The check uses equals, so the same instance registered twice is kept once.
        if (!sCallbacks.contains(callback)) sCallbacks.add(callback);
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the task runs before this call returns; from any other thread it
            // runs later.
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static IActivityCallback[] callbacks() {
        // Dispatch iterates over this copy, so a callback that registers another one during a call
        // does not disturb the loop.
        return sCallbacks.toArray(new IActivityCallback[sCallbacks.size()]);
    }

    public static void onCreate(Bundle savedInstanceState) {
        for (IActivityCallback c : callbacks()) c.onCreate(savedInstanceState);
    }

    public static void onStart() {
        for (IActivityCallback c : callbacks()) c.onStart();
    }

    public static void onResume() {
        for (IActivityCallback c : callbacks()) c.onResume();
    }

    public static void onPause() {
        for (IActivityCallback c : callbacks()) c.onPause();
    }

    public static void onStop() {
        for (IActivityCallback c : callbacks()) c.onStop();
    }

    public static void onDestroy() {
        for (IActivityCallback c : callbacks()) c.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        for (IActivityCallback c : callbacks()) c.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback c : callbacks()) c.onActivityResult(requestCode, resultCode, data);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        for (IActivityCallback c : callbacks()) c.onWindowFocusChanged(hasFocus);
    }

    public static void onBackPressed() {
        for (IActivityCallback c : callbacks()) c.onBackPressed();
    }
}
