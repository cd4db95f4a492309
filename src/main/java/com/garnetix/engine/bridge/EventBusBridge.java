/*
 * Holds one EventBus in a public final field, set once by the constructor.
 */
package com.garnetix.engine.bridge;

import com.garnetix.engine.manager.EventBus;

/**
 * Holds the controller's event bus.
 */
public final class EventBusBridge {
	public final EventBus eventBus;

	public EventBusBridge(EventBus eventBus) {
		this.eventBus = eventBus;
	}
}
