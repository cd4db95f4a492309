package com.garnetix.engine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.service.DownloadService;

/**
 * The update button passes the version fields to DownloadService as string extras. Any missing key
 * becomes an empty string.
 */
final class GarnetixPlatform$1$1$1$2 implements DialogInterface.OnClickListener {
  private GarnetixPlatform$1$1$1 parent;

  GarnetixPlatform$1$1$1$2(GarnetixPlatform$1$1$1 o) {
    parent = o;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    final Context maincontext = GarnetixController.getInstance().getContext();
    Intent intent = new Intent(maincontext, DownloadService.class);
    intent.putExtra("download_url", parent.newVersionInfo.optString("download_url"));
    intent.putExtra("size", parent.newVersionInfo.optString("size"));
    intent.putExtra("version_name", parent.newVersionInfo.optString("version_name"));
    intent.putExtra("version_code", parent.newVersionInfo.optString("version_code"));
    intent.putExtra("description", parent.newVersionInfo.optString("description"));

    // The service is started before the exit request, so the download is requested before
    // shutdown.
    maincontext.startService(intent);
    GarnetixController.getInstance().requestExit();
  }
}
