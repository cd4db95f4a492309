// Stand-in for the Facebook SDK (GameRequestContent), not the real library.
package com.facebook.share.model;

import android.os.Bundle;

public final class GameRequestContent {
    final Bundle values = new Bundle();

    /**
     * The SDK class has no getValues and offers getMessage and getTitle instead.
     */
    public Bundle getValues() {
        return new Bundle(values);
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.values.putString("message", message);
            return this;
        }

        public Builder setTitle(String title) {
            content.values.putString("title", title);
            return this;
        }

        public GameRequestContent build() {
            return content;
        }
    }
}
