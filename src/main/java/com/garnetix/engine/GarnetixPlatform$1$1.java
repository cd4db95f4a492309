package com.garnetix.engine;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.network.CheckVersionRequest;
import com.garnetix.utils.Logger;

import org.json.JSONObject;

/**
 * Handles the version check result. Only onNoUpdate reports SUCCESS. A found update or a failure
 * instead shows a dialog and never calls the callback.
 */
final class GarnetixPlatform$1$1 extends CheckVersionRequest {
  final GarnetixPlatform$1 parent;

  GarnetixPlatform$1$1(GarnetixPlatform$1 o) {
    super();
    parent = o;
  }

  @Override
  public final void onUpdateFound(JSONObject newVersionInfo) {
    Logger.logWarn("onNewVersion : " + newVersionInfo);
    // UI work is posted to the main thread, since these results may arrive on another thread.
    GarnetixController.getInstance()
        .postToMain(new GarnetixPlatform$1$1$1(this, newVersionInfo));
  }

  @Override
  public final void onNoUpdate() {
    Logger.logInfo("onLastestVersion");
    if(parent.parent.callback != null) {
      parent.parent.callback.onPlatformInitComplete(GarnetixPlatform.PlatformInitCompleteCallback.SUCCESS);
    }
  }
  @Override
  public final void onCheckFailed(int errCode) {
    Logger.logInfo("onCheckVersionFailed : " + errCode);
    GarnetixController controller = GarnetixController.getInstance();
    controller.postToMain(new GarnetixPlatform$1$1$2(this));
  }
}
