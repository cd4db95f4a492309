/*
 * Routes share requests to a named third-party platform and keeps one share handler registered on
 * the controller's event bus at a time. An enabled platform gets the request after it is also
 * parked in ShareRequest.Holder.pending. A disabled one gets no call, and the handler receives a
 * ThiredPlatFormEvent with code 2 instead. The result codes are 0 for success with the platform
 * name, 1 for failure, 2 for a disabled platform and 3 for not supported.
 */
package com.garnetix.impl;

import android.app.Activity;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.manager.ShareManager;

import java.util.List;

/**
 * 
 * 接口实现类
 */
public class ShareManagerImpl implements ShareManager {
    protected ThiredPlatFormHandler lastHandler = null;

	@Override
	public void requestShare(Activity activity, String platformName,
                             ShareRequest shareRequest, ThiredPlatFormHandler eventHandler) {
        // Unregistering the previous handler first means repeated requests do not leave old
        // handlers receiving later results; a null handler only removes the old one.
        if (lastHandler != null) {
            GarnetixController.getInstance().eventBus.unregister(lastHandler);
        }
        if (eventHandler != null) {
            GarnetixController.getInstance().eventBus.register(eventHandler);
            lastHandler = eventHandler;
        }

		GarnetixController.getInstance().activityTracker.setPendingActivity(activity);
		if(GarnetixController.getInstance().thirdPlatformManager.isThirdPlatformEnabled(platformName)){
			// Stored before requestShare, so it is already set while the platform handles the
			// request.
			ShareManager.ShareRequest.Holder.pending = shareRequest;
			BaseThirdPlatform platform = (BaseThirdPlatform) GarnetixController.
					getInstance().thirdPlatformManager.getThirdPlatformByName(platformName);
			platform.requestShare(shareRequest);
		}else {
            notifyPlatformDisabled();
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
        GarnetixController.getInstance().eventBus.post(new ThiredPlatFormEvent(0,platForm));
    }

    protected void notifyShareFailed() {
        GarnetixController.getInstance().eventBus.post(new ThiredPlatFormEvent(1,null));
    }

    protected void notifyPlatformDisabled() {
        GarnetixController.getInstance().eventBus.post(new ThiredPlatFormEvent(2,null));
    }

    protected void notifyPlatformNotSupport() {
        GarnetixController.getInstance().eventBus.post(new ThiredPlatFormEvent(3,null));
    }

}
