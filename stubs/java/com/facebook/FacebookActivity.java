// Stand-in for the Facebook SDK (its login and dialog screen), not the real library.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Started for a result by the stand-in LoginManager ("kind" login), ShareDialog (share) and
 * GameRequestDialog (request). There is no Facebook app here, so it answers at once: a cancel,
 * unless a test's own call below said who is signed in or that dialogs go through.
 */
public class FacebookActivity extends Activity {

    static String token;
    static JSONObject user;
    static JSONArray friends;
    static boolean sharePosts;
    static boolean requestsSent;

    /** Test hook: the Facebook user (a JSON object with at least "id") and the token a login gives. */
    public static void signIn(String accessToken, JSONObject me) {
        token = accessToken;
        user = me;
    }

    /** Test hook: the signed-in user's friends (JSON objects), answered to the friends request. */
    public static void setFriends(JSONArray list) {
        friends = list;
    }

    /** Test hook: whether the share dialog posts (otherwise the user cancels it). */
    public static void setShareAnswer(boolean posted) {
        sharePosts = posted;
    }

    /** Test hook: whether the game request dialog sends (otherwise the user cancels it). */
    public static void setRequestAnswer(boolean sent) {
        requestsSent = sent;
    }

    /** Test hook: back to no user, no friends, dialogs cancelled, no current token or profile. */
    public static void reset() {
        signIn(null, null);
        friends = null;
        sharePosts = false;
        requestsSent = false;
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String kind = getIntent().getStringExtra("kind");
        Intent data = new Intent();
        boolean ok;
        if ("login".equals(kind)) {
            ok = user != null && token != null;
            if (ok) {
                data.putExtra("access_token", token);
                data.putExtra("user_id", user.optString("id"));
                data.putExtra("name", user.optString("name"));
                // Grants every permission asked for, whereas a real Facebook login can come back
                // with some declined.
                data.putStringArrayListExtra("permissions", getIntent().getStringArrayListExtra("permissions"));
            }
        } else if ("share".equals(kind)) {
            ok = sharePosts;
        } else {
            ok = requestsSent;
        }
        setResult(ok ? RESULT_OK : RESULT_CANCELED, ok ? data : null);
        finish();
    }
}
