/*
 * Builds one Tracker per configured platform by reflection and fans every tracked event out to all
 * of them in configuration order.
 */
package com.garnetix.engine.track;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.manager.ShareManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.utils.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackManagerImpl implements TrackManager {
    private List<Tracker> trackerList = new ArrayList<>();

    @Override
    public void init(GarnetixRunConfig config) {
        for (ShareManager.ShareRequest.PlatformConfig pendingTracker : config.getTrackerList()) {
            initThirdPlatform(pendingTracker);
        }
    }

    public void initThirdPlatform(ShareManager.ShareRequest.PlatformConfig pendingTracker) {
        try {
            // The tracker name selects the class, so "AppsFlyer" loads
            // com.garnetix.engine.track.AppsFlyerTracker. That class needs a constructor taking a
            // Map.
            Class<?> forName = Class.forName(("com.garnetix.engine.track.") + pendingTracker.getTrackerName() + "Tracker");
            // The platform config's params become the tracker's constructor argument.
            Constructor<?> declaredConstructor = forName.getDeclaredConstructor(Map.class);
            Tracker tracker = (Tracker) declaredConstructor.newInstance(pendingTracker.getParams());
            trackerList.add(tracker);
        } catch (Exception ex) {
            // Any failure is logged and rethrown, whether the class is unknown, it has no Map
            // constructor or the constructor throws. init therefore stops at the first bad
            // tracker, while earlier ones stay registered.
            Logger.logException(ex);
            throw new RuntimeException("Cannot init this Tracker : " + pendingTracker.getTrackerName());
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void trackEvent(EventBuilder eventBuilder) {
        // Trackers run in list order on the caller's thread, and an exception from one skips the
        // rest.
        for (Tracker tracker : trackerList) {
            tracker.trackEvent(eventBuilder);
        }
    }
}
