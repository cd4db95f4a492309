/*
 * Declares the event bus: handlers register and unregister, and dispatch delivers an event to the
 * handlers for its class; post does the same.
 */
package com.garnetix.engine.manager;

import com.garnetix.event.Event;
import com.garnetix.event.handler.EventHandler;

public interface EventBus extends ManagerLifecycle {
	void register(EventHandler handler);

	void unregister(EventHandler handler);

	/** Delivers the event synchronously to every handler registered for its class. */
	<T extends Event> void dispatch(T event);

	/** The same operation as dispatch. */
	default <T extends Event> void post(T event) {
		dispatch(event);
	}
}
