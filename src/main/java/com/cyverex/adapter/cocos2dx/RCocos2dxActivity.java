/*
 * Forwards the game activity's lifecycle calls, results, new intents, focus changes and Back key
 * to the PlatformService that GameAPI holds. Each call is skipped when no service is set, so the
 * activity also works before GameAPI.setup. The service is told after super on start and resume,
 * and before super on pause, stop and destroy, so it sees the activity while it is still running.
 */
package com.cyverex.adapter.cocos2dx;

import android.app.Activity;
import android.content.Intent;

import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PlatformService;
import com.garnetix.engine.GarnetixPlatform;

/**
 * The game activity's adapter: forwards the activity lifecycle, results, new intents, focus and
 * Back to the platform service held by GameAPI.
 */
public class RCocos2dxActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        if (GameAPI.getService() != null) GameAPI.getService().onGameStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GameAPI.getService() != null) GameAPI.getService().onGameResume();
    }

    @Override
    protected void onPause() {
        if (GameAPI.getService() != null) GameAPI.getService().onGamePause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (GameAPI.getService() != null) GameAPI.getService().onGameStop();
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent instead of the one that
        // first launched the activity.
        setIntent(intent);
        if (GameAPI.getService() != null) GameAPI.getService().onGameNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (GameAPI.getService() != null) GameAPI.getService().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The SDK asks for its permissions from this activity (request code 9999), so the answer goes
     * back to GarnetixPlatform.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This call has no service check and reaches GarnetixPlatform even when GameAPI has no
        // service.
        GarnetixPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (GameAPI.getService() != null) GameAPI.getService().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        PlatformService service = GameAPI.getService();
        if (service != null) {
            // With the default PlatformService exit, Back finishes the activity on the UI thread;
            // super runs only when no service is set.
            service.onExitDown(null, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The service is destroyed before super.onDestroy, while the activity is still alive.
        if (GameAPI.getService() != null) GameAPI.getService().destroy();
        super.onDestroy();
    }
}
