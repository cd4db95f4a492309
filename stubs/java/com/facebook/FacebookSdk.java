// Stand-in for the Facebook SDK (FacebookSdk), not the real library.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {
    static String applicationId;
    static boolean debugEnabled;
    static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
