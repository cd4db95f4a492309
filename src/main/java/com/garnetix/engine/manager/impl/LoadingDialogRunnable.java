/*
 * Shows the full-screen loading dialog used while a login request is running. It is posted to the
 * main thread through the controller, as Android dialogs require. Any dialog still showing is
 * dismissed first so that only one exists, and the new dialog replaces the manager's loadingDialog
 * that the login callbacks later dismiss. Its switch button is visible only when
 * GarnetixController.isSwitchUser is set, and it interrupts the pending request, closes the dialog
 * and opens the switch screen.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;

final class LoadingDialogRunnable  implements Runnable  {

    final LoginFlowManager manager;

    LoadingDialogRunnable(LoginFlowManager manager)
    {
        this.manager = manager;
    }

    public final void run()
    {
        if ((this.manager.loadingDialog != null) && (this.manager.loadingDialog.isShowing())) {
            this.manager.loadingDialog.dismiss();
        }
        this.manager.loadingDialog = new Dialog(GarnetixController.getInstance().getActivityContext(), R.style.garnetix_fullscreen_transparent_dialog);
        this.manager.loadingDialog.setContentView(R.layout.garnetix_login_loading);
        this.manager.loadingDialog.findViewById(R.id.garnetix_loginloading_switch_btn).setVisibility( GarnetixController.isSwitchUser ? View.VISIBLE : View.GONE );
        this.manager.loadingDialog.findViewById(R.id.garnetix_loginloading_switch_btn).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Interrupting the request stops DelayedConnectThread from calling connect if its
                // one-second wait has not yet ended.
                if (LoadingDialogRunnable.this.manager.loginRequest != null) {
                    LoadingDialogRunnable.this.manager.loginRequest.interrupt();
                }
                if (LoadingDialogRunnable.this.manager.loadingDialog.isShowing()) {
                    LoadingDialogRunnable.this.manager.loadingDialog.dismiss();
                }
                // Passing false sends LOGIN_SWITCH_IS_LOGIN_STAGE as false to the switch screen.
                LoadingDialogRunnable.this.manager.startSwitchActivity((Activity) GarnetixController.getInstance().getContext(), false);
            }
        });

        this.manager.loadingDialog.show();
        // With cancelable set to false, the back button and outside touches do not close the
        // dialog, so it closes only through dismiss calls.
        this.manager.loadingDialog.setCancelable(false);
    }
}
