/*
 * Routes share requests to a named third-party platform and reports outcomes as
 * ThiredPlatFormEvent dispatches on the controller's event bus. requestShare swaps the caller's
 * handler into the bus and records the activity as pending. It then either stores the request in
 * ShareRequest.Holder.pending and passes it to the platform, or, when the platform is disabled,
 * dispatches the disabled event at once. The notify methods differ only in event code and whether
 * a platform name is attached.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.manager.ShareManager;

import java.util.List;

public class ShareManagerImpl implements ShareManager {
    /**
     * The single handler kept registered; the next request unregisters it first, and a null
     * handler leaves this field unchanged.
     */
    protected ThiredPlatFormHandler lastHandler;

    @Override
    public void requestShare(Activity activity, String platformName,
            ShareManager.ShareRequest shareRequest, ThiredPlatFormHandler handler) {
        if (lastHandler != null) {
            GarnetixController.getInstance().eventBus.unregister(lastHandler);
        }

        if (handler != null) {
            GarnetixController.getInstance().eventBus.register(handler);
            lastHandler = handler;
        }

        GarnetixController.getInstance().activityTracker.setPendingActivity(activity);

        if (GarnetixController.getInstance().thirdPlatformManager
                .isThirdPlatformEnabled(platformName)) {
            // The request is stored in the static holder only on the enabled path, before the
            // platform is called; a disabled platform leaves the previous pending value in place.
            ShareManager.ShareRequest.Holder.pending = shareRequest;
            BaseThirdPlatform thirdPlatform = (BaseThirdPlatform) GarnetixController.getInstance().thirdPlatformManager
                    .getThirdPlatformByName(platformName);
            thirdPlatform.requestShare(shareRequest);
        } else {
            // plugin disabled
            notifyPlatformDisabled();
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
        // Codes used by this class: 0 carries the platform name, while 1 for failure, 2 for a
        // disabled platform and 3 for an unsupported one carry no name.
        ThiredPlatFormEvent event = new ThiredPlatFormEvent(0, platformName);
        GarnetixController.getInstance().eventBus.dispatch(event);
    }

    protected void notifyShareFailed() {
        ThiredPlatFormEvent event = new ThiredPlatFormEvent(1, null);
        GarnetixController.getInstance().eventBus.dispatch(event);
    }

    // ========= notify disabled or platform not support event
    protected void notifyPlatformDisabled() {
        ThiredPlatFormEvent event = new ThiredPlatFormEvent(
                2,
                null);
        GarnetixController.getInstance().eventBus.dispatch(event);
    }

    protected void notifyPlatformNotSupport() {
        ThiredPlatFormEvent event = new ThiredPlatFormEvent(
                3,
                null);
        GarnetixController.getInstance().eventBus.dispatch(event);
    }

}
