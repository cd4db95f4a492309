/*
 * Logs in as a guest and logs out through the service, then checks that the session, the user id
 * and the wrapper's login flag are cleared and that the game gets 9013. A second login must show
 * the login screen with its tourist view again, send no guest_login request and give the game no
 * response.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.peltetra.framework.GarnetixWrapper;

import org.json.JSONObject;
import org.junit.Test;

public class LogoutTest extends GameTest {
    /** logout (account switch): the session ends, the game gets 9013, and its next login asks the player again (the saved accounts). */
    @Test
    public void logoutEndsTheSessionAndTheNextLoginShowsTheScreens() throws Exception {
        guestLogin();
        assertNotNull(GarnetixController.getInstance().userSession.currentUser);
        // Read before logout, so the later check proves the second login made no guest_login
        // request.
        int guests = server.count("guest_login");

        service.logout(new JSONObject(), game);
        idle();
        response(9013);
        assertNull(GarnetixController.getInstance().userSession.currentUser);
        assertEquals("", GarnetixController.getInstance().accountManager.getUserId());
        assertFalse(GarnetixWrapper.isLogined());

        // Cleared so that the final size check counts only responses to the second login.
        responses.clear();
        service.login(new JSONObject(), game);
        idle();
        OriginalLoginActivity again = next();
        assertNotNull(again.findViewById(R.id.garnetix_fragment_tourist_login));
        assertEquals(guests, server.count("guest_login"));
        assertEquals(0, responses.size());
    }
}
