// Stand-in for the Facebook SDK (LoggingBehavior), not the real library.
package com.facebook;

public enum LoggingBehavior {
    /**
     * The SDK's enum has many values; this stub has only this one.
     */
    APP_EVENTS
}
