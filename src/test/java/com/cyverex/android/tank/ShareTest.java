package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.FacebookActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class ShareTest extends GameTest {
    @Test
    public void postFeedSharesOnFacebookAndTellsTheGame() throws Exception {
        guestLogin();
        FacebookActivity.signIn("fbtoken1", new JSONObject().put("id", "fb1").put("name", "Ann"));
        FacebookActivity.setShareAnswer(true);
        JSONObject feed = new JSONObject().put("caption", "Win").put("description", "d").put("link", "http://game.example/p");
        assertEquals("", service.postFeed(feed, game));
        // not signed in to Facebook yet: its login first, then the share dialog
        assertEquals(Arrays.asList("login", "share"), facebookAnswers(activity));
        assertEquals("{\"status\":\"success\"}", response(23).getString("data"));

        responses.clear();
        FacebookActivity.setShareAnswer(false);
        service.postFeed(feed, game);
        android.content.Intent shared = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("http://game.example/p Win", shared.getStringExtra("url") + " " + shared.getStringExtra("title"));
        assertEquals(Arrays.asList("share"), facebookAnswers(activity));
        assertEquals("{\"status\":\"cancel\"}", response(23).getString("data"));
    }
}
