/*
 * Base for callers of an email bind; it maps a BindEmailEvent result code to onSuccess, onCancel
 * or onFailed and hides the controller's progress indicator for each of those three codes.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.BindEmailEvent;
import com.garnetix.event.Handle;

public abstract class BindEmailHandler implements OnceEventHandler {

    @Handle(BindEmailEvent.class)
    private void onPlatForm(BindEmailEvent event) {
        // On success, progress is hidden before onSuccess receives the event data; on cancel or
        // failure, the callback runs first. Codes other than 0 to 2 are ignored.
        switch (event.getResult()) {
            //bind email success
            case 0:
                GarnetixController.getInstance().hideProgressWhenReady();
                onSuccess(event.getData());
                break;
            //canceled bind email
            case 1:
                onCancel();
                GarnetixController.getInstance().hideProgressWhenReady();
                break;
            //bind email failed
            case 2:
                onFailed();
                GarnetixController.getInstance().hideProgressWhenReady();
                break;
            default:
                break;
        }
    }

    /**
     * user canceled bind
     */
    protected abstract void onCancel();

    /**
     * bind email failed
     */
    protected abstract void onFailed();

    /**
     * bind email success
     *
     * @param channel bind result
     */
    protected abstract void onSuccess(String channel);

}
