/*
 * Covers Facebook sign-in in four cases. A full login goes from the choose-login screen to the
 * game's response 13. A cancelled login must reach the game but not the server. Asking for the
 * token alone must start no server login. The token must be taken from the web authorization
 * redirect. FacebookActivity.signIn sets the token and profile that Facebook's login answers with.
 * Each test counts the server's logintp requests before acting, so the new ones can be checked by
 * index.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.facebook.FacebookActivity;
import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.Handle;
import com.garnetix.event.exevent.AuthorizeEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.ui.authorize.AuthorizeActivity;
import com.garnetix.ui.origin.OriginalLoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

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
        // The token is derived from fbUid, so each test's token matches its own id.
        String fbUid = fresh("fb"), token = "tok" + fbUid;
        server().addThirdPartyToken("facebook", token, fbUid, "Fb Player");
        FacebookActivity.signIn(token, new JSONObject().put("id", fbUid).put("name", "Fb Player"));
        int tp = server.count("logintp");

        JSONObject login = facebookLogin();
        assertEquals(0, login.getInt("code"));
        JSONObject sent = server.received("logintp").get(tp);
        // The token Facebook gave is what the server receives as access_token.
        assertEquals(token, sent.getString("access_token"));
        // The third-party name is compared ignoring case.
        assertEquals("facebook", sent.getString("tp_name").toLowerCase());
        JSONObject data = login.getJSONObject("data");
        StandInServer.Account user = server.user(data.getString("pid"));
        // The server account is now bound to the Facebook id.
        assertEquals(fbUid, user.bindings.get("facebook"));
        assertEquals("2", data.getString("usertype"));
        assertEquals(fbUid, data.getString("fbuid"));
    }

    /** The player cancels on Facebook: the game gets 13 with code 1 and nothing reaches the server. */
    @Test
    public void cancelledFacebookLoginTellsTheGame() throws Exception {
        int tp = server().count("logintp");
        // No signIn is set before the tap in this test, and the login must end with code 1.
        assertEquals(1, facebookLogin().getInt("code"));
        assertEquals(tp, server.count("logintp"));
    }

    /** Asked only for the token while signed out: Facebook's login gives it, and no server login follows. */
    @Test
    public void accessTokenAloneRunsNoServerLogin() throws Exception {
        initialised();
        FacebookActivity.signIn("fbtoken7", new JSONObject().put("id", "fb7").put("name", "Gi"));
        int tp = server.count("logintp");
        final String[] token = new String[1];
        ((com.garnetix.engine.thirdplatform.Facebook) GarnetixController.getInstance().thirdPlatformManager
                .getThirdPlatformByName("Facebook")).getAccessToken((t, s2, s3) -> token[0] = t);
        assertEquals(Arrays.asList("login"), facebookAnswers(activity));
        assertEquals("fbtoken7", token[0]);
        Thread.sleep(500); // time for a server login to arrive
        // An unchanged logintp count shows that asking for the token alone never logs in with the
        // server.
        assertEquals(tp, server.count("logintp"));
    }

    /** The web authorization's success redirect hands over just the token, wherever it stands among the parameters. */
    @Test
    public void webAuthorizationPassesOnlyTheToken() throws Exception {
        initialised();
        final List<Object> tokens = new ArrayList<Object>();
        GarnetixController.getInstance().eventBus.register(new EventHandler() {
            @Handle(AuthorizeEvent.class)
            void on(AuthorizeEvent e) {
                // The token is read from the event's response field by reflection.
                tokens.add(ReflectionHelpers.getField(e, "response"));
            }
        });
        // The token comes first among the parameters in one URL and last in the other; both must
        // give t1.
        for (String url : new String[]{"fbconnect://success#access_token=t1&expires_in=60&state=s", "fbconnect://success#state=s&access_token=t1"}) {
            // Builds a fresh AuthorizeActivity for each URL and calls its WebViewClient directly
            // with the redirect.
            WebView web = ReflectionHelpers.getField(Robolectric.buildActivity(AuthorizeActivity.class).setup().get(), "webView");
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        }
        // Exactly one event per redirect, each carrying only t1 and none of the other parameters.
        assertEquals(Arrays.asList("t1", "t1"), tokens);
    }
}
