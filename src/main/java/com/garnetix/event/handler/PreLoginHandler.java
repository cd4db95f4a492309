/*
 * Base for callers of a pre-login step; it maps a PreLoginEvent result code to onSuccess, onCancel
 * or onFailed and hides the controller's progress indicator in each of those cases.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.Handle;
import com.garnetix.event.PreLoginEvent;

public abstract class PreLoginHandler implements OnceEventHandler {

    @Handle(PreLoginEvent.class)
    private void onPlatForm(PreLoginEvent event) {
        // Example: result 0 hides progress and passes getData() to onSuccess, result 2 calls
        // onFailed and then hides progress, and result 5 falls to default so nothing happens.
        switch (event.getResult()) {
            //pre-login success
            case 0:
                GarnetixController.getInstance().hideProgressWhenReady();
                onSuccess(event.getData());
                break;
            //canceled pre-login
            case 1:
                onCancel();
                GarnetixController.getInstance().hideProgressWhenReady();
                break;
            //pre-login failed
            case 2:
                onFailed();
                GarnetixController.getInstance().hideProgressWhenReady();
                break;
            default:
                break;
        }
    }

    /**
     * user canceled login
     */
    protected abstract void onCancel();

    /**
     * pre-login failed
     */
    protected abstract void onFailed();

    /**
     * pre-login success
     *
     * @param channel pre-login result
     */
    protected abstract void onSuccess(String channel);

}
