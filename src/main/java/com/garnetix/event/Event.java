package com.garnetix.event;

/**
 * Base of every event sent on the EventBus. Handlers are matched by the event's class name.
 */
public abstract class Event {
}
