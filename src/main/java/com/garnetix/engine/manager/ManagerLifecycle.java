/*
 * Declares the init and release calls that the controller makes on each of its managers.
 */
package com.garnetix.engine.manager;

import com.garnetix.engine.GarnetixRunConfig;

/**
 * Lifecycle of the controller's managers: GarnetixController calls init on every field of this
 * type after it is built, and release on exit.
 */
public interface ManagerLifecycle {
	void init(GarnetixRunConfig config);

	void release();
}
