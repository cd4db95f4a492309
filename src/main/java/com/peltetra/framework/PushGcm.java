/*
 * Implements InterfacePush with no behavior: the constructor ignores its context, the push, alias,
 * tag and debug methods return at once, and both version getters return null.
 */
package com.peltetra.framework;

import android.content.Context;

import java.util.ArrayList;

public class PushGcm implements InterfacePush {

	public PushGcm(Context context) {
	}

	@Override
	public void startPush() { }

	@Override
	public void closePush() { }

	@Override
	public void setAlias(String aliasName) { }

	@Override
	public void delAlias(String aliasName) { }

	@Override
	public void setTags(ArrayList<String> tags) { }

	@Override
	public void delTags(ArrayList<String> tags) { }

	@Override
	public void setDebugMode(boolean debug) { }

	@Override
	public String getSDKVersion() {
		// Callers reading versions from this plugin get null, not an empty string.
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}
}
