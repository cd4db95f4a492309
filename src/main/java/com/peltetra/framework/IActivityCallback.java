/*
 * Lists activity lifecycle events with empty default bodies, so an implementation overrides only
 * what it needs, as FacebookWrapper's callback does with onActivityResult.
 */
package com.peltetra.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game activity's lifecycle as PluginWrapper hands it to a plugin; a plugin overrides the
 * callbacks it needs.
 */
public interface IActivityCallback {
    default void onCreate(Bundle savedInstanceState) { }
    default void onStart() { }
    default void onRestart() { }
    default void onResume() { }
    default void onPause() { }
    default void onStop() { }
    default void onDestroy() { }
    default void onNewIntent(Intent intent) { }
    default void onSaveInstanceState(Bundle outState) { }
    default void onConfigurationChanged(Configuration config) { }
    default void onBackPressed() { }
    /**
     * Every registered callback receives every result, so each must filter for the request codes
     * it owns.
     */
    default void onActivityResult(int requestCode, int resultCode, Intent data) { }
    default void onWindowFocusChanged(boolean hasFocus) { }
}
