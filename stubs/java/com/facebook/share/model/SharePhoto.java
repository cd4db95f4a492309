// Stand-in for the Facebook SDK (SharePhoto), not the real library.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    /**
     * Only the bitmap is kept; there is no caption or image url.
     */
    Bitmap bitmap;

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setBitmap(Bitmap bitmap) {
            photo.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return photo;
        }
    }
}
