package com.garnetix.engine;

import android.content.res.Resources;

/**
 * Runs the version request so that connect() executes off the calling thread.
 */
final class GarnetixPlatform$1 extends Thread {
	final GarnetixPlatform parent;
  final Resources resources;

  GarnetixPlatform$1(GarnetixPlatform o, Resources paramResources) {
    parent = o;
    resources = paramResources;
  }

	@Override
	public final void run() {
		new GarnetixPlatform$1$1(this).connect();
	}
}
