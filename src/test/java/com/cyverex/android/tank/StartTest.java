/*
 * Starts the game and follows the startup chain. No response 19 reaches the game, and the server
 * gets a check_update carrying the app's version code and app id, plus an open pingback. Init
 * success reaches the plugin system as activated_app, push starts, and the SDK's open event is
 * tracked by AppsFlyer as af_open.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.appsflyer.AppsFlyerLib;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends RecordingGameTest {
    @Test
    public void startReachesTheGameAndTheServer() throws Exception {
        // Baselines for both request kinds, so the await compares each against its own count plus
        // one.
        final int opens = server().count("open"), checks = server.count("check_update");
        final int tracked = AppsFlyerLib.trackedEvents().size();
        start();
        assertNull(response(19));
        await("version check and open pingback", new Callable<Boolean>() {
            public Boolean call() {
                return server.count("check_update") == checks + 1 && server.count("open") == opens + 1;
            }
        });
        JSONObject check = server.received("check_update").get(checks);
        // The expected version_code is read from the installed package, so the check follows
        // whatever versionCode the build has.
        int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        assertEquals(String.valueOf(versionCode), check.getString("version_code"));
        assertEquals("1001", check.getString("app_id"));
        // no newer version: init success reaches the plugin system (user code 0 -> activated_app)
        assertEquals("1", ((java.util.Map<?, ?>) activated()[1]).get("success"));
        await("startPush", () -> push.contains("startPush"));
        // the SDK's OPEN reaches AppsFlyer under the configured tag
        tracked("af_open", tracked);
    }
}
