/*
 * Drives the account login screens against the test server and checks what the game receives as
 * response 13 and what the server sees. The first test logs in with username and password, then
 * calls service.login again. It expects the stored account to log in through exactly one
 * login_with_token request, with no screen opened. The second test checks what is saved after
 * login. It then makes the server refuse the stored token and expects the saved-account screen
 * instead of a response.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.AccountManager;

import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

public class AccountLoginTest extends GameTest {
    @Test
    public void accountLoginThenStoredAccountLogsInWithoutScreens() throws Exception {
        StandInServer.Account user = server().addUser(fresh("acct"), "secret1", "");
        login();
        tap(string(R.string.garnetix_movgalogin_text));
        type(R.id.login_username_edittext, user.username);
        type(R.id.login_password_edittext, "secret1");
        tap(R.id.login_login_btn);
        // Response 13 carries code 0 on success and the account id as data.pid.
        JSONObject r = response(13);
        assertEquals(0, r.getInt("code"));
        assertEquals(user.userId, r.getJSONObject("data").getString("pid"));

        // Counted before the second login so that exactly one new token request can be checked.
        int tokens = server.count("login_with_token");
        responses.clear();
        service.login(new JSONObject(), game);
        r = response(13);
        assertEquals(0, r.getInt("code"));
        assertEquals(user.userId, r.getJSONObject("data").getString("pid"));
        assertEquals(tokens + 1, server.count("login_with_token"));
        // The new request sits at index tokens: with 2 earlier requests it is get(2).
        JSONObject sent = server.received("login_with_token").get(tokens);
        assertEquals(user.userId, sent.getString("user_id"));
        assertEquals(user.loginToken, sent.getString("login_token"));
        // No activity was started, so the token login needed no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginIsStoredAndARefusedStoredTokenOpensTheSavedAccounts() throws Exception {
        StandInServer.Account user = server().addUser(fresh("kept"), "secret1", "");
        login();
        tap(string(R.string.garnetix_movgalogin_text));
        type(R.id.login_username_edittext, user.username);
        type(R.id.login_password_edittext, "secret1");
        tap(R.id.login_login_btn);
        response(13);
        idle(); // the account row is written on the main thread
        AccountManager store = GarnetixController.getInstance().accountManager;
        assertEquals(user.username, store.getUsername());
        assertEquals(user.userId, store.getUserId());
        assertEquals(user.loginToken, store.getLoginToken());
        // Both the account manager and the user table record the type "garnetix" for an account
        // that logged in with a password.
        assertEquals("garnetix", store.getUserType());
        assertEquals("garnetix", GarnetixController.getInstance().userDao.getUserType(user.username));

        user.loginToken = "revoked"; // the server no longer takes the stored token
        int tokens = server.count("login_with_token");
        responses.clear();
        service.login(new JSONObject(), game);
        next();
        assertEquals(tokens + 1, server.count("login_with_token"));
        // No response reached the game; the refused token led to the screen instead.
        assertTrue(responses.isEmpty());
        assertEquals(user.username,
                ((TextView) screen.findViewById(R.id.touris_login_username_edittext)).getText().toString());
        tap(R.id.garnetix_fragment_tourist_login);
        assertEquals(0, response(13).getInt("code"));
        // After the tap's login succeeds, the stored token equals the server's current one,
        // "revoked".
        assertEquals("revoked", store.getLoginToken());

        user.displayName = null; // the stored token is taken but the answer lacks display_name
        service.login(new JSONObject(), game);
        next();
        assertEquals(user.username,
                ((TextView) screen.findViewById(R.id.touris_login_username_edittext)).getText().toString());
    }
}
