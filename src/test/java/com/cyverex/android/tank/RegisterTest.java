/*
 * Walks through registration from the login chooser. It fills the form and shows that an unticked
 * agreement blocks the request with a toast. It then registers, reaches the success screen and
 * logs in from it, and the game receives a code-13 response whose pid matches the new server
 * account.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.utils.GarnetixString;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class RegisterTest extends GameTest {
    @Test
    public void registerNeedsTheAgreementThenLogsIn() throws Exception {
        String name = fresh("reg");
        int registers = server().count("register");
        login();
        tap(string(R.string.garnetix_movgalogin_text));
        tap(R.id.login_to_register_btn);
        type(R.id.register_username_edittext, name);
        type(R.id.register_password_edittext, "secret1");
        type(R.id.register_email_edittext, name + "@mail.example");
        tap(R.id.guest_register_rules_layout); // unticks the agreement (it starts ticked)
        tap(R.id.register_register_btn);
        assertEquals(GarnetixString.please_accept_agreement, ShadowToast.getTextOfLatestToast());
        tap(R.id.guest_register_rules_layout);
        tap(R.id.register_register_btn);
        received("register", registers + 1);
        JSONObject sent = server.received("register").get(registers);
        // The register request carries the password exactly as typed.
        assertEquals("secret1", sent.getString("password"));
        await("success screen", () -> screen.findViewById(R.id.registersuccess_loginnow_btn) != null);
        assertTrue(((TextView) screen.findViewById(R.id.registersuccess_message)).getText().toString().contains(name));

        tap(R.id.registersuccess_loginnow_btn);
        StandInServer.Account user = server.userByName(name);
        assertEquals(name + "@mail.example", user.email);
        // The login from the success screen reaches the game as response 13; code 0 and a pid
        // equal to the server's user id show it logged in as the new account.
        JSONObject r = response(13);
        assertEquals(0, r.getInt("code"));
        assertEquals(user.userId, r.getJSONObject("data").getString("pid"));
        // Still one above the baseline: the blocked first tap and the login after registering sent
        // no further register request.
        assertEquals(registers + 1, server.count("register"));
    }
}
