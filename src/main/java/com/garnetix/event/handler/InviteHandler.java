/*
 * Base for callers of an invite; it dispatches an InviteEvent result code to one of three abstract
 * callbacks.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.Handle;
import com.garnetix.event.InviteEvent;

public abstract class InviteHandler implements OnceEventHandler {

    @Handle(InviteEvent.class)
    private void onInvite(InviteEvent event) {
        // Result 0 hides progress and then passes the event data to onInviteSuccess. Results 1 and
        // 2 call onUserCancel or onInviteFailed before hiding progress, and other codes call
        // nothing.
        switch (event.getResult()) {
            case 0:
                GarnetixController.getInstance().hideProgressWhenReady();
                onInviteSuccess(event.getData());
                break;
            case 1:
                onUserCancel();
                GarnetixController.getInstance().hideProgressWhenReady();
                break;
            case 2:
                onInviteFailed();
                GarnetixController.getInstance().hideProgressWhenReady();
                break;
            default:
                break;
        }
    }

    /**
     * invite success
     *
     * @param channel invite result
     */
    protected abstract void onInviteSuccess(String channel);

    /**
     * invite failed
     */
    protected abstract void onInviteFailed();
    /**
     * user canceled the invite
     */
    protected abstract void onUserCancel();
}
