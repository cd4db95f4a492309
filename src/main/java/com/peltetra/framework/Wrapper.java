/*
 * Holds one process-wide table of developer settings, shared by reference, which
 * RSDK.initPluginSystem fills and any caller can read or change.
 */
package com.peltetra.framework;

import java.util.Hashtable;

/**
 * Developer info filled by RSDK.initPluginSystem before any plugin is built: appKey, appSecret,
 * privateKey, oauthLoginServer.
 */
public class Wrapper {

    private static final Hashtable<String, String> sDeveloperInfo = new Hashtable<String, String>();

    public static Hashtable<String, String> getDeveloperInfo() {
        return sDeveloperInfo;
    }
}
