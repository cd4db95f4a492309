// Stand-in for the Facebook SDK (SharePhotoContent), not the real library.
package com.facebook.share.model;

public final class SharePhotoContent extends ShareContent {

    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            // Only counted; the SDK keeps photos for getPhotos.
            content.values.putInt("photos", content.values.getInt("photos") + 1);
            return this;
        }

        public SharePhotoContent build() {
            return content;
        }
    }
}
