/*
 * Bridges the social plugin's Facebook requests onto the Garnetix SDK. initSDK stores the activity
 * and registers the hand-over of activity results. Every later request runs on the main thread,
 * checks that Facebook is enabled, and reports one result code with either the fetched JSON or a
 * status object. The activity and the debug flag are static, so initSDK must run before
 * inviteFriends, which opens its dialog with the stored activity.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.GraphResponse;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.Facebook;
import com.garnetix.engine.thirdplatform.ThirdPlatformManager;
import com.garnetix.event.handler.InviteHandler;
import com.garnetix.manager.InviteManager;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook features of the Garnetix SDK for SocialGarnetixFacebook. Results go out through
 * SocialGarnetixFacebook.actionResult: invite 24, friend list 26, own profile 29; a failure
 * carries {"status":...}.
 */
public class FacebookWrapper {

    private static final String TAG = "FacebookWrapper";
    private static final String PLATFORM = "Facebook";
    /**
     * Set only by initSDK and read by inviteFriends when it opens the invite dialog; stays null if
     * initSDK never ran.
     */
    private static Activity mActivity = null;
    /**
     * Only getMyinfo reads this flag, to log the fetched profile.
     */
    private static boolean mDebug = false;

    /**
     * The Facebook SDK itself is set up by the Garnetix Facebook platform, so only the hand-over of
     * its activity results is set up here.
     */
    public static boolean initSDK(Activity activity, Hashtable<String, String> cpInfo, ILoginCallback listener) {
        mActivity = activity;
        // PluginWrapper skips a callback it already holds, and this is one static instance, so
        // calling initSDK twice still registers it once.
        PluginWrapper.setActivityCallback(ACTIVITY_CALLBACK);
        // Success is reported synchronously, before any Facebook call is made; cpInfo is not read.
        listener.onSuccessed(0, "INIT_SUCCESS");
        return true;
    }

    /**
     * The Facebook login and dialogs (request codes 64206 and 64207) answer the game activity;
     * GarnetixWrapper's callback leaves those results to this one, which hands them to the platform.
     */
    private static final IActivityCallback ACTIVITY_CALLBACK = new IActivityCallback() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every registered callback sees every result, so codes outside these two are left for
            // the other plugins.
            if (requestCode == 64206 || requestCode == 64207) {
                GarnetixPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }
    };

    public static void setDebugMode(boolean debug) {
        mDebug = debug;
    }

    static String status(String status) {
        // Built by concatenation, so status("cancel") gives {"status":"cancel"}; the word goes in
        // as is and must contain no quote.
        return "{\"status\":\"" + status + "\"}";
    }

    /**
     * map "data" is the game's JSON text; text that is missing or no JSON gives {}.
     */
    static JSONObject gameData(Map<String, String> map) {
        try {
            // A null or malformed value lands in the catch, so callers read fields with optString
            // and get "" for each one that is absent.
            return new JSONObject(map.get("data"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static Facebook facebook() {
        ThirdPlatformManager manager = GarnetixController.getInstance().thirdPlatformManager;
        // Null means Facebook is not enabled, which both getters report as "disabled"; otherwise
        // the registered platform is cast to the Facebook type.
        return manager.isThirdPlatformEnabled(PLATFORM) ? (Facebook) manager.getThirdPlatformByName(PLATFORM) : null;
    }

    /**
     * map "data": {"caption":..., "message":..., "link":...}.
     */
    public static void inviteFriends(final Map<String, String> map) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The game data is parsed inside the posted task, on the main thread.
                JSONObject data = gameData(map);
                // Enablement is asked of the invite manager here, not of the third-platform
                // manager that facebook() uses.
                if (!GarnetixPlatform.getInstance().getInviteManager().isPlatformEnabled(PLATFORM)) {
                    SocialGarnetixFacebook.actionResult(SocialWrapper.SOCIAL_INVITE_RESULT, status("disabled"));
                    return;
                }
                InviteManager.InviteRequest request = new InviteManager.InviteRequest();
                // A missing caption, message or link becomes an empty string through optString.
                request.setShareMode(InviteManager.InviteRequest.INVITE_FRIEND);
                request.setCaption(data.optString("caption"));
                request.setMessage(data.optString("message"));
                request.setTargetLink(data.optString("link"));
                // Each outcome handler reports code 24 with its own status word.
                GarnetixPlatform.getInstance().getInviteManager().requestInvite(mActivity, PLATFORM, request, new InviteHandler() {
                    @Override
                    protected void onInviteSuccess(String channel) {
                        SocialGarnetixFacebook.actionResult(SocialWrapper.SOCIAL_INVITE_RESULT, status("success"));
                    }

                    @Override
                    protected void onInviteFailed() {
                        SocialGarnetixFacebook.actionResult(SocialWrapper.SOCIAL_INVITE_RESULT, status("failed"));
                    }

                    @Override
                    protected void onUserCancel() {
                        SocialGarnetixFacebook.actionResult(SocialWrapper.SOCIAL_INVITE_RESULT, status("cancel"));
                    }
                });
            }
        });
    }

    /**
     * The friend list as a JSON array text.
     */
    public static void getFriendsInfo(String params) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Facebook fb = facebook();
                if (fb == null) {
                    SocialGarnetixFacebook.actionResult(SocialWrapper.SOCIAL_FRIENDS_INFO, status("disabled"));
                    return;
                }
                fb.requestFBUserFriendlist(new Facebook.FBUserFriendListListener() {
                    @Override
                    public void onCompleted(JSONArray array, GraphResponse response) {
                        // A null array is reported as {"status":"failed"}; an empty friend list
                        // still goes out as [].
                        SocialGarnetixFacebook.actionResult(SocialWrapper.SOCIAL_FRIENDS_INFO,
                                array != null ? array.toString() : status("failed"));
                    }
                });
            }
        });
    }

    /**
     * The player's own Facebook profile as JSON text.
     */
    public static void getMyinfo(String params) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Facebook fb = facebook();
                if (fb == null) {
                    SocialGarnetixFacebook.actionResult(SocialWrapper.SOCIAL_MY_INFO, status("disabled"));
                    return;
                }
                fb.requestFBUserInfo(new Facebook.FBUserInfoListener() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (mDebug) Log.d(TAG, "my info: " + object);
                        // A null profile becomes {"status":"failed"}; otherwise the Graph object's
                        // JSON text is passed through unchanged.
                        SocialGarnetixFacebook.actionResult(SocialWrapper.SOCIAL_MY_INFO,
                                object != null ? object.toString() : status("failed"));
                    }
                });
            }
        });
    }
}
