// Stand-in for the Facebook SDK (ShareDialog), not the real library.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/** Shows the stand-in FacebookActivity for a result; the result reaches the registered callback. */
public class ShareDialog {

    static final int REQUEST_CODE = 64207;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The stand-in dialog can show any content. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                // Sharer.Result is empty here, so no post id reaches the callback.
                callback.onSuccess(new Sharer.Result());
            } else {
                // Any other result code reaches onCancel; the SDK sends failures to onError.
                callback.onCancel();
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra("kind", "share");
        intent.putExtras(content.getValues());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
