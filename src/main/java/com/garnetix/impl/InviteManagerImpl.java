package com.garnetix.impl;

import android.app.Activity;

import com.garnetix.engine.controller.SdkController;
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
     * The handler from the most recent requestInvite call. It is removed before the next one
     * registers, so at most one invite handler from here stays on the bus.
     */
    protected InviteHandler lastHandler = null;

	@Override
	public void requestInvite(Activity activity, String platformName,
                              InviteRequest InviteRequest, InviteHandler eventHandler) {
        if (lastHandler != null) {
            SdkController.getInstance().eventBus.removeHandler(lastHandler);
        }
        // A null handler still removes the previous one but registers nothing, and lastHandler
        // keeps the old reference.
        if (eventHandler != null) {
            SdkController.getInstance().eventBus.addHandler(eventHandler);
            lastHandler = eventHandler;
        }

		SdkController.getInstance().activityTracker.attachActivity(activity);
		// If the platform is disabled, no call is made and no event is sent.
		if(SdkController.getInstance().thirdPlatformManager.isThirdPlatformEnabled(platformName)){
			BaseThirdPlatform platform = (BaseThirdPlatform) SdkController.
					getInstance().thirdPlatformManager.getThirdPlatformByName(platformName);
			platform.requestInvite(InviteRequest);
		}
	}

	@Override
	public List<String> getEnabledPlatformNames() {
		return SdkController.getInstance().thirdPlatformManager.getEnabledThirdPlatformNames();
	}

	@Override
	public boolean isPlatformEnabled(String platformName) {
		return SdkController.getInstance().thirdPlatformManager.isThirdPlatformEnabled(platformName);
	}

    protected void notifyShareSuccess(String platForm) {
        SdkController.getInstance().eventBus.sendEvent(new InviteEvent(0,platForm));
    }

    protected void notifyShareFailed() {
        SdkController.getInstance().eventBus.sendEvent(new InviteEvent(2,null));
    }
}
