package com.garnetix.engine;

import android.content.DialogInterface;

import com.garnetix.engine.controller.GarnetixController;

/**
 * Declining the update ends the app through the controller's exit request.
 */
final class GarnetixPlatform$1$1$1$1 implements DialogInterface.OnClickListener {
  private GarnetixPlatform$1$1$1 parent;

  GarnetixPlatform$1$1$1$1(GarnetixPlatform$1$1$1 o) {
    parent = o;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    GarnetixController.getInstance().requestExit();
  }
}
