// Stand-in for the Facebook SDK (AccessTokenTracker), not the real library.
package com.facebook;

public abstract class AccessTokenTracker {
    private boolean tracking = true;

    public void stopTracking() {
        // Only clears a flag; this stub never reports a token change.
        tracking = false;
    }
}
