// Stand-in for the Facebook SDK (GraphRequest), not the real library.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers /me and /me/friends from the user signed in through FacebookActivity, when the request's
 * token is the one that user's login gave and has not expired; otherwise with null and an error.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray array, GraphResponse response);
    }

    private AccessToken accessToken;
    private GraphJSONObjectCallback meCallback;
    private GraphJSONArrayCallback friendsCallback;
    private Bundle parameters = new Bundle();

    public GraphRequest() {
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest();
        request.accessToken = accessToken;
        request.meCallback = callback;
        return request;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        GraphRequest request = new GraphRequest();
        request.accessToken = accessToken;
        request.friendsCallback = callback;
        return request;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** The answer comes on the main thread, as the SDK's callbacks do. */
    public void executeAsync() {
        // Returns nothing in this stub, where the Facebook SDK returns the GraphRequestAsyncTask
        // it started.
        new Handler(Looper.getMainLooper()).post(this::execute);
    }

    private void execute() {
        JSONObject user = FacebookActivity.user;
        boolean valid = accessToken != null && !accessToken.isExpired() && user != null
                && FacebookActivity.token != null && FacebookActivity.token.equals(accessToken.getToken())
                && user.optString("id").equals(accessToken.userId);
        GraphResponse response = new GraphResponse(valid ? null : "invalid access token");
        if (meCallback != null) {
            meCallback.onCompleted(valid ? fields(user) : null, response);
        }
        if (friendsCallback != null) {
            JSONArray list = null;
            if (valid) {
                list = new JSONArray();
                // This stub returns every listed friend; the Graph API lists only friends who also
                // use the app.
                JSONArray all = FacebookActivity.friends == null ? new JSONArray() : FacebookActivity.friends;
                for (int i = 0; i < all.length(); i++) {
                    list.put(fields(all.optJSONObject(i)));
                }
            }
            friendsCallback.onCompleted(list, response);
        }
    }

    /** The requested "fields" the object has (all of them when none were asked for). */
    private JSONObject fields(JSONObject from) {
        String asked = parameters == null ? null : parameters.getString("fields");
        if (asked == null) {
            return from;
        }
        JSONObject picked = new JSONObject();
        try {
            for (String name : asked.split(",")) {
                if (from.has(name.trim())) {
                    picked.put(name.trim(), from.get(name.trim()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return picked;
    }
}
