package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;

import com.facebook.FacebookActivity;
import com.garnetix.R;
import com.garnetix.ui.origin.OriginalLoginActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

public class FacebookLoginTest extends GameTest {
    /** The player takes Facebook on the choose-login screen; Facebook's answer goes back to that screen. */
    private JSONObject facebookLogin() throws Exception {
        OriginalLoginActivity choose = login();
        tap(string(R.string.garnetix_facebooklogin_text));
        assertEquals(Arrays.asList("login"), facebookAnswers(choose));
        return response(13);
    }

    /** Facebook login -> logintp with the Facebook token -> the game gets 13 with the account and its Facebook id. */
    @Test
    public void facebookLoginReachesTheGame() throws Exception {
        String fbUid = fresh("fb"), token = "tok" + fbUid;
        server().addThirdPartyToken("facebook", token, fbUid, "Fb Player");
        FacebookActivity.signIn(token, new JSONObject().put("id", fbUid).put("name", "Fb Player"));
        int tp = server.count("logintp");

        JSONObject login = facebookLogin();
        assertEquals(0, login.getInt("code"));
        JSONObject sent = server.received("logintp").get(tp);
        assertEquals(token, sent.getString("access_token"));
        assertEquals("facebook", sent.getString("tp_name").toLowerCase());
        JSONObject data = login.getJSONObject("data");
        StandInServer.Account user = server.user(data.getString("pid"));
        assertEquals(fbUid, user.bindings.get("facebook"));
        assertEquals("2", data.getString("usertype"));
        assertEquals(fbUid, data.getString("fbuid"));
    }

    /** The player cancels on Facebook: the game gets 13 with code 1 and nothing reaches the server. */
    @Test
    public void cancelledFacebookLoginTellsTheGame() throws Exception {
        int tp = server().count("logintp");
        assertEquals(1, facebookLogin().getInt("code"));
        assertEquals(tp, server.count("logintp"));
    }
}
