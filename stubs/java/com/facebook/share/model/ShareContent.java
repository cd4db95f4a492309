// Stand-in for the Facebook SDK (ShareContent), not the real library.
package com.facebook.share.model;

import android.os.Bundle;

/** Base of the share contents; the stand-in dialogs pass its values to FacebookActivity. */
public abstract class ShareContent {
    final Bundle values = new Bundle();

    /**
     * The SDK's ShareContent has no getValues.
     */
    public Bundle getValues() {
        return new Bundle(values);
    }
}
