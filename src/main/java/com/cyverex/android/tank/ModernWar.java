/*
 * Game activity that loads the native Lua engine library once per process, then on creation wires
 * GameAPI to an Android RSDK service with an empty action listener, and passes the saved state to
 * the custom-function and plugin initialisers.
 */
package com.cyverex.android.tank;

import android.os.Bundle;
import android.util.Log;

import com.cyverex.adapter.cocos2dx.RCocos2dxActivity;
import com.cyverex.androidrsdk.AndroidRSDKService;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.util.ActionListener;
import com.peltetra.framework.PluginWrapper;

import org.json.JSONObject;

/**
 * Startup the Android RSDK services
 */
public class ModernWar extends RCocos2dxActivity{

    static {
        System.loadLibrary("cocos2dlua");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            GameAPI.setup(this, new AndroidRSDKService(), new ActionListener() {
                @Override
                public void callback(int code, JSONObject data) {

                }
            });

            // Runs only after setup returns; only Error subclasses are caught and logged under tag
            // 111, so ordinary exceptions still propagate.
            GameAPI.initCustomFunctions(savedInstanceState, this);
            PluginWrapper.onCreate(savedInstanceState);

        }catch (Error e){
            Log.d("111",e.getMessage());
        }

   }

}
