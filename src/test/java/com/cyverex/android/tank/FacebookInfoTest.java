/*
 * Checks that getMyInfo and getFriend answer from the Facebook profile and friend list set on
 * FacebookActivity. The expected facebookAnswers lists show a Facebook login on the first call
 * made while signed out and none on a later call.
 */
package com.cyverex.android.tank;

import static org.junit.Assert.assertEquals;

import com.facebook.FacebookActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class FacebookInfoTest extends GameTest {
    @Test
    public void myInfoAndFriendsComeFromTheGraph() throws Exception {
        guestLogin();
        FacebookActivity.signIn("fbtoken3", new JSONObject().put("id", "fb3").put("name", "Cy").put("email", "cy@example.com"));
        FacebookActivity.setFriends(new JSONArray().put(new JSONObject().put("id", "fb4").put("name", "Di")));
        service.getMyInfo(new JSONObject());
        // not signed in to Facebook yet: its login first, then the graph request
        assertEquals(Arrays.asList("login"), facebookAnswers(activity));
        // The email given to signIn is not part of the answer; only id and name are passed on.
        assertEquals("{\"id\":\"fb3\",\"name\":\"Cy\"}", response(29).getString("data"));

        service.getFriend(new JSONObject());
        // Already signed in after getMyInfo, so no Facebook login is needed here.
        assertEquals(Arrays.asList(), facebookAnswers(activity));
        assertEquals("[{\"id\":\"fb4\",\"name\":\"Di\"}]", response(26).getString("data"));
    }

    @Test
    public void friendsWhileSignedOutComeAfterTheFacebookLogin() throws Exception {
        guestLogin();
        FacebookActivity.signIn("fbtoken5", new JSONObject().put("id", "fb5").put("name", "Ed"));
        FacebookActivity.setFriends(new JSONArray().put(new JSONObject().put("id", "fb6").put("name", "Fa")));
        service.getFriend(new JSONObject());
        assertEquals(Arrays.asList("login"), facebookAnswers(activity));
        assertEquals("[{\"id\":\"fb6\",\"name\":\"Fa\"}]", response(26).getString("data"));
    }
}
