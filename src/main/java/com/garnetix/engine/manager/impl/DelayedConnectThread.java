/*
 * Waits one second on its own thread, then connects the manager's stored guest login request
 * unless that request was interrupted during the wait, for example by the loading dialog's switch
 * button.
 */
package com.garnetix.engine.manager.impl;

final class DelayedConnectThread extends Thread {

    private LoginFlowManager manager;

    DelayedConnectThread(LoginFlowManager manager) {
        this.manager = manager;
    }

    public final void run() {
        try {
            sleep(1000L);
        } catch (InterruptedException interruptedException) {
        }
        if (!this.manager.loginRequest.isInterrupted())
            this.manager.loginRequest.connect();
    }
}
