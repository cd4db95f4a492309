/*
 * Has no fields; its type alone marks an activity start.
 */
package com.garnetix.event.exevent;

import com.garnetix.event.Event;

public class ActivityStartEvent extends Event {
}
