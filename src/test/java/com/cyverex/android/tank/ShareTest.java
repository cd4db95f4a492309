/*
 * Checks postFeed through the Facebook share flow. The first share signs in to Facebook, opens the
 * share dialog with the link and answers the game with response 23 success; a cancelled share
 * skips the sign-in and answers cancel. A second test recreates the share screen and checks that
 * it still shows the pending request from its static holder.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.garnetix.R;
import com.garnetix.manager.ShareManager;
import com.garnetix.ui.share.ShareActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareTest extends GameTest {
    @Test
    public void postFeedSharesOnFacebookAndTellsTheGame() throws Exception {
        guestLogin();
        FacebookActivity.signIn("fbtoken1", new JSONObject().put("id", "fb1").put("name", "Ann"));
        FacebookActivity.setShareAnswer(true);
        JSONObject feed = new JSONObject().put("caption", "Win").put("description", "d").put("link", "http://game.example/p");
        // postFeed returns an empty string at once; the outcome reaches the game later as response
        // 23.
        assertEquals("", service.postFeed(feed, game));
        // not signed in to Facebook yet: its login first, then the share dialog, with the link
        assertEquals(Arrays.asList("login", "share"), facebookAnswers(activity));
        assertEquals("http://game.example/p", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertEquals("{\"status\":\"success\"}", response(23).getString("data"));

        // Cleared so that response(23) below reads the cancel answer, not the earlier success.
        responses.clear();
        FacebookActivity.setShareAnswer(false);
        service.postFeed(feed, game);
        android.content.Intent shared = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("http://game.example/p Win", shared.getStringExtra("url") + " " + shared.getStringExtra("title"));
        // Only share this time: the Facebook sign-in from the first post still holds.
        assertEquals(Arrays.asList("share"), facebookAnswers(activity));
        assertEquals("{\"status\":\"cancel\"}", response(23).getString("data"));
    }

    /** The share screen, recreated (as its forced orientation does), still shows the pending request. */
    @Test
    public void shareScreenSurvivesRecreation() throws Exception {
        initialised();
        ShareManager.ShareRequest request = new ShareManager.ShareRequest();
        request.setMessage("Win");
        // The screen reads the request from this static holder, so it is set before the activity
        // is built; recreate then shows that the text comes back from it.
        ShareManager.ShareRequest.Holder.pending = request;
        Activity share = Robolectric.buildActivity(ShareActivity.class).setup().recreate().get();
        assertEquals("Win", ((TextView) share.findViewById(R.id.garnetix_share_edittext)).getText().toString());
    }
}
