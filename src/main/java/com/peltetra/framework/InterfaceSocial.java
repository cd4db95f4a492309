/*
 * Contract for a social plugin: friend lookup, friend invitation and version reporting.
 */
package com.peltetra.framework;

import java.util.Map;
import java.util.Vector;

public interface InterfaceSocial {
    String getPluginVersion();
    String getSDKVersion();
    void setDebugMode(boolean debug);
    Vector<Map<String, String>> getFriends(Map<String, String> usrId);
    String inviteFriend(Map<String, String> info);
}
