package com.garnetix.engine;

import android.app.AlertDialog;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;

/**
 * Shown on the main thread when the version check fails. Its single button exits, so init does not
 * continue past a failed check.
 */
final class GarnetixPlatform$1$1$2 implements Runnable {
  private GarnetixPlatform$1$1 parent;

  GarnetixPlatform$1$1$2(GarnetixPlatform$1$1 o) {
    parent = o;
  }

  @Override
  public final void run() {
    new AlertDialog.Builder(GarnetixController.getInstance().getContext())
        .setTitle(parent.parent.resources.getString(R.string.garnetix_checkverison_check_tittle))
        .setMessage(parent.parent.resources.getString(R.string.garnetix_checkverison_faile_mesage))
        .setPositiveButton(parent.parent.resources.getString(R.string.garnetix_checkverison_check_ok),
            new GarnetixPlatform$1$1$2$1(this)).create().show();
  }
}
