/*
 * Contract for an analytics plugin that receives named events with string parameters.
 */
package com.peltetra.framework;

import java.util.Map;

public interface InterfaceAnalytics {
    void logEvent(String eventName, Map<String, String> params);
}
