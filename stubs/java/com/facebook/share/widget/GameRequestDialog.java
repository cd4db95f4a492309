// Stand-in for the Facebook SDK (GameRequestDialog), not the real library.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

/** Shows the stand-in FacebookActivity for a result; the result reaches the registered callback. */
public class GameRequestDialog {

    static final int REQUEST_CODE = 64210;

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Result());
            } else {
                // Any other result code reaches onCancel; the SDK reports failures through
                // onError.
                callback.onCancel();
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra("kind", "request");
        intent.putExtras(content.getValues());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Empty; the SDK's Result gives getRequestId and getRequestRecipients.
     */
    public static final class Result {
    }
}
