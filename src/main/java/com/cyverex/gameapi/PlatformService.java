/*
 * Base class of a platform: the game calls the abstract jobs through GameAPI.getService(), and a
 * subclass fills them in. The lifecycle hooks default to doing nothing and return "", so a
 * platform overrides only the ones it needs. The default exit path goes from onExitDown to onExit,
 * which finishes getCurrentActivity(). The two format helpers build the JSON shapes for login data
 * and for coded responses.
 */
package com.cyverex.gameapi;

import android.app.Activity;
import android.content.Intent;

import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform jobs the game calls through GameAPI. A platform extends this and fills in the
 * abstract jobs; the lifecycle hooks and the default exit flow are here.
 */
public abstract class PlatformService {

    /**
     * The activity returned by getCurrentActivity; onExit does nothing while it is null.
     */
    protected Activity parent;
    protected ActionListener initListener;
    protected ActionListener loginListener;

    public abstract void setup(Activity parent, ActionListener listener);
    public abstract void destroy();
    public abstract String getPlatformPrefix();
    public abstract String getPlatformCustomChannelId();
    public abstract String login(JSONObject data, ActionListener listener);
    public abstract String logout(JSONObject data, ActionListener listener);
    public abstract String bindAccount(JSONObject data, ActionListener listener);
    public abstract String purchase(StoreItem item, ActionListener listener);
    public abstract String getRayUserLvUp(JSONObject data);
    public abstract String postFeed(JSONObject data, ActionListener listener);
    public abstract String inviteFriend(JSONObject data, ActionListener listener);
    public abstract void getFriend(JSONObject data);
    public abstract void getMyInfo(JSONObject data);
    public abstract void setAlias(JSONObject data, ActionListener listener);
    public abstract String forceUpdateApp(JSONObject data, ActionListener listener);
    public abstract String contactGM(JSONObject data, ActionListener listener);
    public abstract String showCustomPanel(JSONObject data, ActionListener listener);
    public abstract String customAction(JSONObject data, ActionListener listener);

    /**
     * These hooks are called from the game activity's lifecycle; "" is the default result.
     */
    public String onGameStart() { return ""; }
    public String onGameResume() { return ""; }
    public String onGamePause() { return ""; }
    public String onGameStop() { return ""; }
    public String onGameNewIntent(Intent intent) { return ""; }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    public void onWindowFocusChanged(boolean hasFocus) { }
    public String gameLoginCallback(JSONObject data) { return ""; }
    public String getRayNoviceGuideEnd() { return ""; }

    /**
     * Default exit: the game activity is finished.
     */
    public String onExit(JSONObject data, ActionListener listener) {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            // finish is posted to the UI thread, so onExit can be called from any thread; it
            // returns "" before the activity has actually finished.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
        return "";
    }

    /**
     * Default Back key handling: the platform's exit.
     */
    public String onExitDown(JSONObject data, ActionListener listener) {
        // Back goes to onExit here, so a platform that overrides only onExit also changes what the
        // Back key does.
        return onExit(data, listener);
    }

    public Activity getCurrentActivity() {
        return parent;
    }

    /**
     * The login data the game receives in response 13.
     */
    public JSONObject formatDataLoginData(String token, String pid, String username, String session,
            String sign, String userType, int isNew, String pidPrefix, String fbUserId,
            String fbEmail, String inviterId) {
        JSONObject data = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so a null argument, such as a
            // missing fbemail, is left out of the object instead of being written as null.
            data.put("token", token).put("pid", pid).put("username", username).put("session", session)
                    .put("sign", sign).put("usertype", userType).put("isnew", isNew)
                    .put("pidprefix", pidPrefix).put("fbuid", fbUserId).put("fbemail", fbEmail)
                    .put("inviterid", inviterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * {"code": code, "data": data}; a null data is sent as {}.
     */
    public JSONObject formatCppData(int code, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            // For example, formatCppData(13, null) gives {"code":13,"data":{}}.
            result.put("code", code).put("data", data != null ? data : new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
