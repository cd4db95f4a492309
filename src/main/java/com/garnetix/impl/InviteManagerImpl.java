/*
 * Routes invite requests to a named third-party platform and keeps a single invite handler
 * registered on the controller's event bus at a time. Each request swaps the handler, records the
 * calling activity as pending, then asks the platform to send the invite only if it is enabled.
 * The notify helpers post InviteEvent results: code 0 with the platform name for success, and code
 * 2 with no name for failure.
 */
package com.garnetix.impl;

import android.app.Activity;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.InviteEvent;
import com.garnetix.event.handler.InviteHandler;
import com.garnetix.manager.InviteManager;

import java.util.List;

/**
 * 
 * 接口实现类
 */
public class InviteManagerImpl implements InviteManager {
    /**
     * The handler most recently registered by requestInvite, kept so the next call can unregister
     * it before registering another.
     */
    protected InviteHandler lastHandler = null;

	@Override
	public void requestInvite(Activity activity, String platformName,
                              InviteRequest InviteRequest, InviteHandler eventHandler) {
        if (lastHandler != null) {
            GarnetixController.getInstance().eventBus.unregister(lastHandler);
        }
        if (eventHandler != null) {
            GarnetixController.getInstance().eventBus.register(eventHandler);
            lastHandler = eventHandler;
        }

		GarnetixController.getInstance().activityTracker.setPendingActivity(activity);
		// For a disabled platform the call returns with no event posted, so the handler hears
		// nothing.
		if(GarnetixController.getInstance().thirdPlatformManager.isThirdPlatformEnabled(platformName)){
			BaseThirdPlatform platform = (BaseThirdPlatform) GarnetixController.
					getInstance().thirdPlatformManager.getThirdPlatformByName(platformName);
			platform.requestInvite(InviteRequest);
		}
	}

	@Override
	public List<String> getEnabledPlatformNames() {
		return GarnetixController.getInstance().thirdPlatformManager.getEnabledThirdPlatformNames();
	}

	@Override
	public boolean isPlatformEnabled(String platformName) {
		return GarnetixController.getInstance().thirdPlatformManager.isThirdPlatformEnabled(platformName);
	}

    protected void notifyShareSuccess(String platForm) {
        GarnetixController.getInstance().eventBus.post(new InviteEvent(0,platForm));
    }

    protected void notifyShareFailed() {
        GarnetixController.getInstance().eventBus.post(new InviteEvent(2,null));
    }
}
