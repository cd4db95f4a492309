/*
 * Contract for a push plugin: start or stop pushes, manage aliases and tags, and report versions.
 */
package com.peltetra.framework;

import java.util.ArrayList;

public interface InterfacePush {
    void startPush();
    void closePush();
    void setAlias(String aliasName);
    void delAlias(String aliasName);
    void setTags(ArrayList<String> tags);
    void delTags(ArrayList<String> tags);
    void setDebugMode(boolean debug);
    String getSDKVersion();
    String getPluginVersion();
}
