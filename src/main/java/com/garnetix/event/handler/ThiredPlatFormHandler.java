/*
 * Base for callers of a third-party platform login; it maps a ThiredPlatFormEvent result code to
 * one of five abstract callbacks and hides the controller's progress indicator for each recognised
 * code.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.Handle;
import com.garnetix.event.ThiredPlatFormEvent;

public abstract class ThiredPlatFormHandler implements OnceEventHandler {

    @Handle(ThiredPlatFormEvent.class)
    private void onPlatForm(ThiredPlatFormEvent event) {
        // The codes differ from the sibling handlers: 1 is failure, 2 is disabled, 3 is
        // unsupported and 4 is cancel. Only code 0 hides progress before its callback, and any
        // code outside 0 to 4 is ignored.
        switch (event.getResult()) {
            //login success
            case 0:
                GarnetixController.getInstance().hideProgressWhenReady();
                onSuccess(event.getData());
                break;
            //login failed
            case 1:
                onFailed();
                GarnetixController.getInstance().hideProgressWhenReady();
                break;
            //login platform disable
            case 2:
                onPlatformDisabled();
                GarnetixController.getInstance().hideProgressWhenReady();
                break;
            //login not support
            case 3:
                onPlatformNotSupport();
                GarnetixController.getInstance().hideProgressWhenReady();
                break;
            case 4:
                onCancel();
                GarnetixController.getInstance().hideProgressWhenReady();
                break;
            default:
                break;

        }
    }

    /**
     * platform canceled
     */
    protected abstract void onCancel();

    /**
     * platform login failed
     */
    protected abstract void onFailed();

    /**
     * platform is closed
     */
    protected abstract void onPlatformDisabled();


    /**
     * platform is not supported
     */
    protected abstract void onPlatformNotSupport();

    /**
     * Receives the event's data on code 0.
     */
    protected abstract void onSuccess(String channel);

}
