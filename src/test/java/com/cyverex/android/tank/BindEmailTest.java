/*
 * Checks email binding two ways. The first starts from the login screen and types username,
 * password and email. The second opens the bind screen for a logged-in guest, where only the email
 * is typed. Each test waits for the server's bind_email request and checks its fields. It then
 * expects the success screen and the email stored on the server's account.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.utils.EncryptUtil;

import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

public class BindEmailTest extends GameTest {
    @Test
    public void bindFromTheLoginScreenWithUsernameAndPassword() throws Exception {
        StandInServer.Account user = server().addUser(fresh("bnd"), "secret1", "");
        String email = fresh("bnd") + "@mail.example";
        int binds = server.count("bind_email");
        login();
        tap(string(R.string.garnetix_movgalogin_text));
        tap(R.id.login_to_bindemail_btn);
        type(R.id.bindemail_username_edittext, user.username);
        type(R.id.bindemail_password_edittext, "secret1");
        type(R.id.bindemail_email_edittext, email);
        tap(R.id.bindemail_sure_btn);
        // Waits for the count to reach binds + 1, so get(binds) below is this test's request.
        received("bind_email", binds + 1);
        JSONObject sent = server.received("bind_email").get(binds);
        // The password is sent as EncryptUtil.encryptString of the typed text, not as typed.
        assertEquals(EncryptUtil.encryptString("secret1"), sent.getString("password"));
        await("success screen", () -> screen.findViewById(R.id.bindemailsuccess_message) != null);
        assertEquals(email, ((TextView) screen.findViewById(R.id.bindemailsuccess_message)).getText().toString());
        assertEquals(email, user.email);
    }

    @Test
    public void loggedInUserBindsWithItsSession() throws Exception {
        int binds = server().count("bind_email");
        StandInServer.Account user = server.user(guestLogin());
        String email = fresh("me") + "@mail.example";
        GarnetixController.getInstance().activityTracker.startBindEmailActivity(activity);
        next();
        type(R.id.bindemail_edittext, email);
        tap(R.id.bindemail_sure_btn);
        received("bind_email", binds + 1);
        JSONObject sent = server.received("bind_email").get(binds);
        assertEquals(user.userId, sent.getString("user_id"));
        // The session form identifies the account by user_id and sends type "1".
        assertEquals("1", sent.getString("type"));
        await("success screen", () -> screen.findViewById(R.id.bindemailsuccess_message) != null);
        assertEquals(email, user.email);
    }
}
