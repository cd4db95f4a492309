package com.garnetix.engine;

import android.content.DialogInterface;

import com.garnetix.engine.controller.GarnetixController;

/**
 * The only button on the failure dialog exits the app.
 */
final class GarnetixPlatform$1$1$2$1 implements DialogInterface.OnClickListener {
  private GarnetixPlatform$1$1$2 parent;

  GarnetixPlatform$1$1$2$1(GarnetixPlatform$1$1$2 o) {
    parent = o;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    GarnetixController.getInstance().requestExit();
  }
}
