/*
 * Logs in as a guest, scripts the Facebook activity to sign in and accept a request, then checks
 * that inviteFriend sends a request carrying the message and caption, and that the game gets a
 * success status in response 9017.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.FacebookActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class InviteTest extends GameTest {
    @Test
    public void inviteFriendSendsAFacebookRequest() throws Exception {
        guestLogin();
        FacebookActivity.signIn("fbtoken2", new JSONObject().put("id", "fb2").put("name", "Bo"));
        FacebookActivity.setRequestAnswer(true);
        // inviteFriend returns an empty string at once; the outcome only arrives later through the
        // listener.
        assertEquals("", service.inviteFriend(new JSONObject().put("caption", "Join").put("message", "Play with me"), game));
        List<String> kinds = facebookAnswers(activity);
        assertEquals("request", kinds.get(kinds.size() - 1));
        android.content.Intent request = null;
        // Drains the plain starts and keeps the last one whose kind extra is request; the caption
        // goes out as its title extra.
        for (android.content.Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            request = "request".equals(i.getStringExtra("kind")) ? i : request;
        }
        assertEquals("Play with me Join", request.getStringExtra("message") + " " + request.getStringExtra("title"));
        assertEquals("{\"status\":\"success\"}", response(9017).getString("data"));
    }
}
