/*
 * Carries no data, so posting it signals a release by its type alone.
 */
package com.garnetix.event;

public class PlatformReleaseEvent extends Event {
}
