package com.garnetix.event.handler;

/**
 * Removed from the bus after its first event.
 */
public interface OnceEventHandler extends EventHandler {
}
