/*
 * Routes invite requests to an enabled third-party platform and reports results as InviteEvent
 * dispatches on the controller's event bus. Each request swaps the caller's handler into the bus,
 * records the activity as pending with the activity tracker, and then hands the InviteRequest to
 * the platform found by name.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.InviteEvent;
import com.garnetix.event.handler.InviteHandler;
import com.garnetix.manager.InviteManager;

import java.util.List;

public class InviteManagerImpl implements InviteManager {
    /**
     * The single handler this manager keeps registered; each new request unregisters it before
     * registering the next.
     */
    protected InviteHandler lastHandler;

    @Override
    public void requestInvite(Activity activity, String platformName,
            InviteManager.InviteRequest inviteRequest, InviteHandler handler) {
        if (lastHandler != null) {
            GarnetixController.getInstance().eventBus.unregister(lastHandler);
        }

        if (handler != null) {
            GarnetixController.getInstance().eventBus.register(handler);
            // With a null handler the previous one is still unregistered, but this field keeps
            // pointing at it.
            lastHandler = handler;
        }
        
        GarnetixController.getInstance().activityTracker.setPendingActivity(activity);

        // When the platform is not enabled, nothing is dispatched, so the handler gets no event
        // for that request.
        if (GarnetixController.getInstance().thirdPlatformManager
                .isThirdPlatformEnabled(platformName)) {
            BaseThirdPlatform thirdPlatform = (BaseThirdPlatform) GarnetixController.getInstance().thirdPlatformManager
                    .getThirdPlatformByName(platformName);
            thirdPlatform.requestInvite(inviteRequest);
        }
    }

    @Override
    public List<String> getEnabledPlatformNames() {
        return GarnetixController.getInstance().thirdPlatformManager.getEnabledThirdPlatformNames();
    }

    @Override
    public boolean isPlatformEnabled(String platformName) {
        return GarnetixController.getInstance().thirdPlatformManager
                .isThirdPlatformEnabled(platformName);
    }

    protected void notifyShareSuccess(String platformName) {
        // Dispatches code 0 with the platform name; notifyShareFailed uses code 2 and no name.
        InviteEvent event = new InviteEvent(0, platformName);
        GarnetixController.getInstance().eventBus.dispatch(event);
    }

    protected void notifyShareFailed() {
        InviteEvent event = new InviteEvent(2, null);
        GarnetixController.getInstance().eventBus.dispatch(event);
    }
}
