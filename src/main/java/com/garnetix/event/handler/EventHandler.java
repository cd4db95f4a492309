package com.garnetix.event.handler;

/**
 * A handler receives events through its methods marked with {@link com.garnetix.event.Handle}.
 */
public interface EventHandler {
}
