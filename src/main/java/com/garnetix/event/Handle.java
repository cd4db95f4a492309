/*
 * Runtime retention lets the bus find marked methods by reflection. Only methods may carry it, and
 * each names exactly one event class.
 */
package com.garnetix.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a handler method; value is the event class it receives.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Handle {
	Class<? extends Event> value();
}
