/*
 * Runtime-permission helper: the caller fills in the public fields, then calls checkAndRequest. On
 * API 23 and above, checkAndRequest collects the permissions not yet granted and asks the system
 * for them. On older versions, or when nothing is missing, it reports success through the callback
 * at once. The nested click listeners serve a dialog that either exits the app or sends the user
 * to the app's settings page.
 */
package com.garnetix.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.garnetix.engine.GarnetixApplication;

import java.util.ArrayList;
import java.util.List;

public final class PermissionRequester{
    public String[] permissions;
    public Activity activity;
    public PermissionCallback callback;
    public AlertDialog dialog;
    private List<String> pendingPermissions;

    public final void checkAndRequest() {
        // Runtime permissions exist only above API 22. The pending list is rebuilt on each call,
        // so results from an earlier call never carry over.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.pendingPermissions = new ArrayList<String>();
            int i;
            try {
                for (i = 0; i < this.permissions.length; ++i) {


                    if (ContextCompat.checkSelfPermission(GarnetixApplication.getInstance().getApplicationContext(), this.permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        this.pendingPermissions.add(this.permissions[i]);
                    }
                }
            } catch (RuntimeException e) {
                // Any runtime failure while checking, including a null permissions array, shows a
                // toast and returns without invoking the callback.
                Toast.makeText(this.activity, "please open this permission !", Toast.LENGTH_SHORT).show();
                Log.e("tag", "RuntimeException:" + e.getMessage());
                return;
            }

            if (this.pendingPermissions.size() == 0) {
                if (this.callback != null) {
                    this.callback.onPermissionsGranted();
                }
                Log.e("tag", "sendPinback:  ok");
                return;
            }


            Log.e("tag", "requestPermissions:  " + this.pendingPermissions.toArray(new String[this.pendingPermissions.size()]));
            // The user's answer arrives in the activity's onRequestPermissionsResult with request
            // code 9999. The callback is not invoked on this path.
            ActivityCompat.requestPermissions(this.activity, this.pendingPermissions.toArray(
                    new String[this.pendingPermissions.size()]), 9999);
            return;
        }

        // Below API 23, permissions are granted at install time, so success is reported
        // immediately.
        if (this.callback != null) {
            this.callback.onPermissionsGranted();
        }
    }



    public interface PermissionCallback {
        void onPermissionsGranted();
    }

    /** Cancels the permission dialog and exits the app. */
    public static final class ExitAppClickListener implements DialogInterface.OnClickListener {

        private PermissionRequester requester;

        public ExitAppClickListener(PermissionRequester requester) {
            this.requester = requester;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            GarnetixApplication.getInstance().exit();
        }
    }

    /** Opens the app's details page in the system settings, so the user can grant the permission there. */
    public static final class OpenAppSettingsClickListener implements DialogInterface.OnClickListener {
        private PermissionRequester requester;

        public OpenAppSettingsClickListener(PermissionRequester requester) {
            this.requester = requester;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            Intent settingsIntent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settingsIntent.setData(Uri.fromParts("package",
                    requester.activity.getPackageName(), null));
            // The settings screen's result comes back to the activity's onActivityResult with
            // request code 9998. Nothing here checks the permissions again.
            requester.activity.startActivityForResult(settingsIntent, 9998);
        }
    }
}
