/*
 * Gives third-party platform integrations shared defaults. Settings come from a string map passed
 * at construction. Share, invite, token and tracking requests do nothing unless a subclass
 * overrides them. Google support is decided by a Play Services availability check.
 */
package com.garnetix.engine.thirdplatform;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.utils.Logger;

import java.util.Map;

/**
 * BaseThirdPlatform implement default impl of ThirdPlartform
 *
 */
public abstract class BaseThirdPlatform implements ThirdPlatform {

	/**
	 * Read by getParam; the map passed to the constructor is kept by reference, so later changes
	 * to it are visible here.
	 */
	protected Map<String, String> paramMap;

	public BaseThirdPlatform(Map<String, String> paramMap) {
		this.paramMap = paramMap;
	}

	@Override
	public String getParam(String key) {
		// Returns null for a key the map does not hold.
		return paramMap.get(key);
	}

	public void requestShare(ShareManager.ShareRequest request) {
		return;
	}
	
	public void requestInvite(InviteManager.InviteRequest request) {
		return;
	}

	public void getAccessToken(ThirdPlatformManager.TokenListener listener) {
		return;
	}
	
	
	public void trackLevelFinished(Context context,String level){
		
	}
	
	public void trackCompletedTutorial(Context context) {
	 
	}
	
	@Override
	public boolean isSupportGoogle() {
		// The check uses the controller's context; any result other than SUCCESS counts as
		// unsupported, and that path only logs a warning.
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GarnetixController
				.getInstance().getContext());
		if (errorCode != ConnectionResult.SUCCESS) {
				Logger.logWarn("Devices not support Google Plus , Guest Login");
				return false;
			}
		Logger.logWarn("GoogleGame", "GooglePlayServices is Available");
		return true;
	}
}
