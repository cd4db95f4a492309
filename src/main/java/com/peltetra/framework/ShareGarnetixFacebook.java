/*
 * Turns a share call into a Garnetix share request for the Facebook platform. The game's JSON text
 * is read into the request's fields on the caller's thread, then the share flow starts on the main
 * thread with the activity given at construction. Each handler outcome becomes one status word
 * sent to the RSDKShare listener.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.manager.ShareManager;
import com.peltetra.framework.java.RSDKShare;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Share plugin: a Facebook share through the Garnetix share manager. Every outcome is reported as
 * code 23 with {"status":"success|failed|cancel|disabled|not_support"}.
 */
public class ShareGarnetixFacebook implements InterfaceShare {

    /**
     * Static, so the most recently constructed plugin's activity is used by every instance.
     */
    private static Activity mActivity = null;

    public ShareGarnetixFacebook(Context context) {
        // A Context that is not an Activity makes this cast throw.
        mActivity = (Activity) context;
    }

    private static void shareResult(String status) {
        RSDKShare.getInstance().onResult(23, FacebookWrapper.status(status));
    }

    /**
     * info "data" is the game's JSON text: {"caption","description","message","link","appname"}.
     */
    @Override
    public void share(Hashtable<String, String> info) {
        // Missing or malformed data gives {}, so every field below becomes "" and the share still
        // goes ahead.
        JSONObject data = FacebookWrapper.gameData(info);
        final ShareManager.ShareRequest request = new ShareManager.ShareRequest();
        request.setCaption(data.optString("caption"));
        request.setDescription(data.optString("description"));
        request.setMessage(data.optString("message"));
        request.setTargetLink(data.optString("link"));
        request.setAppName(data.optString("appname"));

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The request is built before posting and captured as final, so the main-thread
                // task sends exactly these values.
                GarnetixPlatform.getInstance().getShareManager().requestShare(mActivity, "Facebook", request, new ThiredPlatFormHandler() {
                    @Override
                    protected void onSuccess(String channel) {
                        shareResult("success");
                    }

                    @Override
                    protected void onFailed() {
                        shareResult("failed");
                    }

                    @Override
                    protected void onCancel() {
                        shareResult("cancel");
                    }

                    @Override
                    protected void onPlatformDisabled() {
                        shareResult("disabled");
                    }

                    @Override
                    protected void onPlatformNotSupport() {
                        shareResult("not_support");
                    }
                });
            }
        });
    }
}
