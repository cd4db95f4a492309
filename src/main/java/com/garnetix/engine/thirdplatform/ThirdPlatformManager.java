/*
 * Builds one ThirdPlatform per configured entry in init and keeps them keyed by name in config
 * order. Lookups answer null or false for names that were never configured, and release empties
 * the registry so init can fill it again.
 */
package com.garnetix.engine.thirdplatform;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.manager.ManagerLifecycle;
import com.garnetix.manager.ShareManager;
import com.garnetix.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the configured third platforms, built as TrackManagerImpl builds the trackers: "Facebook"
 * loads com.garnetix.engine.thirdplatform.Facebook through its (Map) constructor.
 */
public final class ThirdPlatformManager implements ManagerLifecycle {
	/**
	 * LinkedHashMap keeps config order. A repeated name replaces the earlier instance but keeps
	 * its first position.
	 */
	private Map<String, ThirdPlatform> platforms = new LinkedHashMap<String, ThirdPlatform>();

	public interface TokenListener {
		void getToken(String token, String s2, String s3);
	}

	@Override
	public void init(GarnetixRunConfig config) {
		for (ShareManager.ShareRequest.PlatformConfig holder : config.getThirdPlatformList()) {
			try {
				Class<?> forName = Class.forName("com.garnetix.engine.thirdplatform." + holder.getName());
				// The platform receives the config's own params map, as returned by getParams, not
				// a copy.
				platforms.put(holder.getName(), (ThirdPlatform) forName.getDeclaredConstructor(Map.class).newInstance(holder.getParams()));
			} catch (Exception ex) {
				Logger.logException(ex);
				// The cause is logged but not chained, and init stops here. Platforms built before
				// the failing one stay registered.
				throw new RuntimeException("Cannot init this ThirdPlatform : " + holder.getName());
			}
		}
	}

	@Override
	public void release() {
		platforms.clear();
	}

	/** null for a platform that is not configured. */
	public ThirdPlatform getThirdPlatformByName(String name) {
		return platforms.get(name);
	}

	public List<String> getEnabledThirdPlatformNames() {
		// A copy in config order, so callers cannot change the registry through it.
		return new ArrayList<String>(platforms.keySet());
	}

	public boolean isThirdPlatformEnabled(String name) {
		return platforms.containsKey(name);
	}
}
