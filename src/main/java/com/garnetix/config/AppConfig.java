/*
 * Declares two private static settings: a flag that starts false and an app key.
 */
package com.garnetix.config;

public final class AppConfig {
    private static boolean enabled = false;
    private static String appKey = "YOUR_APP_KEY";
}
