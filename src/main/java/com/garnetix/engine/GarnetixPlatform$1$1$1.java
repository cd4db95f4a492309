package com.garnetix.engine;

import android.app.AlertDialog;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;

import org.json.JSONObject;

/**
 * Posted to the main thread because the dialog must be built there. newVersionInfo is kept for the
 * update button.
 */
final class GarnetixPlatform$1$1$1 implements Runnable {
  private GarnetixPlatform$1$1 parent;
  final JSONObject newVersionInfo ;

  GarnetixPlatform$1$1$1(GarnetixPlatform$1$1 o, JSONObject paramJSONObject) {
    parent = o;
    newVersionInfo = paramJSONObject ;

  }

  @Override
  public final void run() {
    // The dialog is built on the controller's context, which needs to be an Activity for it to
    // show.
    new AlertDialog.Builder(GarnetixController.getInstance().getContext())
        .setTitle(parent.parent.resources.getString(R.string.garnetix_checkverison_check_tittle))
        .setMessage(parent.parent.resources.getString(R.string.garnetix_checkverison_check_message))
        .setPositiveButton(parent.parent.resources.getString(R.string.garnetix_checkverison_check_update),
            new GarnetixPlatform$1$1$1$2(this))
        .setNegativeButton(parent.parent.resources.getString(R.string.garnetix_checkverison_check_cancle),
            new GarnetixPlatform$1$1$1$1(this)).create().show();
  }
}
