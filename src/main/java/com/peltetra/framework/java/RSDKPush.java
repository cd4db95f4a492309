/*
 * Sends push commands to every registered push plugin at once, through static methods on the
 * singleton.
 */
package com.peltetra.framework.java;

import com.peltetra.framework.InterfacePush;

/**
 * The push plugins.
 */
public class RSDKPush extends RSDKBase {

    private static final RSDKPush sInstance = new RSDKPush();

    public static RSDKPush getInstance() {
        return sInstance;
    }

    public static void startPush() {
        // Every plugin under push must implement InterfacePush; one that does not makes the cast
        // throw and stops the loop.
        for (Object plugin : sInstance.plugins.values()) ((InterfacePush) plugin).startPush();
    }

    public static void setAlias(String alias) {
        for (Object plugin : sInstance.plugins.values()) ((InterfacePush) plugin).setAlias(alias);
    }
}
