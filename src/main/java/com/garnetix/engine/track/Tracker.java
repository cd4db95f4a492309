/*
 * Receives every event assembled through TrackManager.EventBuilder and records it on one
 * statistics backend.
 */
package com.garnetix.engine.track;

import com.garnetix.manager.TrackManager;

/**
 * One statistics platform. Implementations are built by TrackManagerImpl as
 * com.garnetix.engine.track.{name}Tracker through a (Map) constructor.
 */
public interface Tracker {
	void trackEvent(TrackManager.EventBuilder eventBuilder);
}
