// Stand-in for the Facebook SDK (ShareLinkContent), not the real library.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

    /**
     * Unlike the SDK's class, these values live only in the inherited bundle and have no getters.
     */
    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String title) {
            content.values.putString("title", title);
            return this;
        }

        public Builder setContentDescription(String description) {
            content.values.putString("description", description);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.values.putString("url", url == null ? null : url.toString());
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
