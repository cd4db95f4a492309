/*
 * Checks that a guest login reaches the server, creates a garnetix_guest account there and hands
 * the game the pid prefix and user type.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;

import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

public class GuestLoginTest extends GameTest {
    @Test
    public void guestLoginReachesTheGame() throws Exception {
        // Counted before the login, so the wait below looks for exactly one more guest_login
        // request, whatever earlier tests sent.
        int guests = server().count("guest_login");
        login();
        // Set after login() and before the tap; finally clears it so later tests on the shared
        // server get no prefix, even if this one fails.
        server.setPidPrefix("mw");
        JSONObject r;
        try {
            tap(string(R.string.garnetix_guestlogin_text));
            received("guest_login", guests + 1);
            r = response(13);
        } finally {
            server.setPidPrefix("");
        }
        assertEquals(0, r.getInt("code"));
        JSONObject data = r.getJSONObject("data");
        StandInServer.Account user = server.user(data.getString("pid"));
        assertEquals("garnetix_guest", user.type);
        assertEquals("mw", data.getString("pidprefix"));
        assertEquals("1", data.getString("usertype"));
        assertEquals("garnetix_guest", GarnetixController.getInstance().accountManager.getUserType());
    }
}
