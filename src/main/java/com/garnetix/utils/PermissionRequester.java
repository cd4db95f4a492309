package com.garnetix.utils;

import android.app.Activity;
import android.os.Build;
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
        if (Build.VERSION.SDK_INT > 22) {
            this.pendingPermissions = new ArrayList<String>();
            int i;
            try {
                for (i = 0; i < this.permissions.length; ++i) {


                    if (ContextCompat.checkSelfPermission(GarnetixApplication.getInstance().getApplicationContext(), this.permissions[i]) != 0) {
                        this.pendingPermissions.add(this.permissions[i]);
                    }
                }
            } catch (RuntimeException e) {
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
            ActivityCompat.requestPermissions(this.activity, this.pendingPermissions.toArray(
                    new String[this.pendingPermissions.size()]), 9999);
            return;
        }

        if (this.callback != null) {
            this.callback.onPermissionsGranted();
        }
    }



    public interface PermissionCallback {
        void onPermissionsGranted();
    }
}
