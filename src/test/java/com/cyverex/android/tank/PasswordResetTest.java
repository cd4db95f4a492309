/*
 * Adds a user with a fresh name and email, opens the login screen, taps the
 * garnetix_movgalogin_text option and then the restore-password form, and submits the email.
 * Checks that the server got it, the success screen shows it and a reset mail exists for that
 * user; confirming closes the screen and the game gets response 13 with code 1.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garnetix.R;

import org.junit.Test;

public class PasswordResetTest extends GameTest {
    @Test
    public void resetMailsTheAccountAndShowsSuccess() throws Exception {
        String email = fresh("rst") + "@mail.example";
        String userId = server().addUser(fresh("rst"), "secret1", email).userId;
        int resets = server.count("password_reset");
        login();
        tap(string(R.string.garnetix_movgalogin_text));
        tap(R.id.login_to_restorepassword_btn);
        type(R.id.restorepassword_username_edittext, email);
        tap(R.id.restorepassword_sure_btn);
        received("password_reset", resets + 1);
        assertEquals(email, server.received("password_reset").get(resets).getString("email"));
        // The success view exists only after the request returns, so it is awaited by lookup
        // rather than asserted at once.
        await("success screen", () -> screen.findViewById(R.id.restorepasswordsuccess_message) != null);
        assertEquals(email, ((TextView) screen.findViewById(R.id.restorepasswordsuccess_message)).getText().toString());
        // Element 1 of each reset mail value is matched against the new user's id.
        assertTrue(server.resetMails().values().stream().anyMatch(m -> m[1].equals(userId)));

        tap(R.id.restorepasswordsuccess_sure_btn);
        assertTrue(screen.isFinishing());
        assertEquals(1, response(13).getInt("code"));
    }
}
