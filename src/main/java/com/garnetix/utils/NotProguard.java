package com.garnetix.utils;

/**
 * Marker for types whose names must survive obfuscation.
 */
public interface NotProguard {
}
