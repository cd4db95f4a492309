/*
 * Asks the server whether a newer build exists, sending the installed package's versionName and
 * versionCode read through PackageManager. The callback maps code 0 to onNoUpdate and code 1 with
 * a data object to onUpdateFound. Everything else goes to onCheckFailed with the raw code.
 */
package com.garnetix.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.utils.Logger;

import org.json.JSONObject;

public abstract class CheckVersionRequest extends BaseRequest {

    public CheckVersionRequest() {
        setRequestAddress(UserSession.getBaseUrl() + "/api/server/check_update");
        Context context = GarnetixController.getInstance().getContext();
        String packageName = context.getPackageName();
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logWarn("CheckVersionRequest", "Cannot get PackageInfo.");
            Logger.logException(e);
        }
        addParam("version_name", info.versionName);
        // versionCode is an int, so it is concatenated to an empty string to give addParam a
        // String.
        addParam("version_code", "" + info.versionCode);
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int code = result.getCode();

                if (code == 0) {
                    onNoUpdate();
                } else if (code == 1 && result.getData() != null) { // 1 without data: no network
                    onUpdateFound(result.getData());
                } else {
                    UserSession.getErrorMessage(code);
                    onCheckFailed(code);
                }
            }
        });
    }

    protected abstract void onNoUpdate();

    protected abstract void onCheckFailed(int code);

    protected abstract void onUpdateFound(JSONObject data);
}
