// Stand-in for the Facebook SDK (ShareApi), not the real library.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {

    /** A direct post needs the Facebook servers, which are not here: it reports an error on the main thread. */
    public static void share(ShareContent content, final FacebookCallback<Sharer.Result> callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onError(new FacebookException("no Facebook server on this host")));
    }
}
