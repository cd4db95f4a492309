/*
 * Checks the install-referrer path: a referrer broadcast either goes to the server at once as an
 * install_referrer pingback or, when it arrives in a fresh process before the SDK has run, is kept
 * in shared preferences. In the second case the kept value is attached to the next open pingback
 * as android_referrer, and the stored value is removed afterwards.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReferrerTest extends GameTest {
    /**
     * Sends the broadcast the store uses for install referrers, with the raw URL-encoded value as
     * its extra, then idles so the receiver has run before the caller checks any counts.
     */
    private static void installReferrer(String raw) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", raw));
        idle();
    }

    @Test
    public void referrerIsSentOrKeptForTheNextOpen() throws Exception {
        start();
        // Counts are taken as baselines first, so each check holds however many requests the
        // server had already recorded.
        final int referrers = server().count("install_referrer");
        installReferrer("utm_source%3Dnews%26utm_medium%3Dmail");
        await("install_referrer pingback", new Callable<Boolean>() {
            public Boolean call() {
                return server.count("install_referrer") == referrers + 1;
            }
        });
        assertEquals("utm_source=news&utm_medium=mail", server.received("install_referrer").get(referrers).getString("referrer"));

        // the broadcast arrives before the SDK runs (a fresh install): sending fails, the referrer is kept
        newProcess();
        installReferrer("utm_source%3Dads");
        // Still referrers + 1: in the new process nothing was sent, so the second referrer must be
        // waiting in storage.
        assertEquals(referrers + 1, server.count("install_referrer"));
        final int opens = server.count("open");
        open(); // agreed before: no privacy dialog
        await("open pingback", new Callable<Boolean>() {
            public Boolean call() {
                return server.count("open") == opens + 1;
            }
        });
        JSONObject open = server.received("open").get(opens);
        assertEquals("utm_source=ads", open.getString("android_referrer"));
        // The stored referrer is cleared once it has gone out with the open, so a later open does
        // not send it again.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("GarnetixReferrer", Context.MODE_PRIVATE)
                .getString("Referrer", null));
    }
}
