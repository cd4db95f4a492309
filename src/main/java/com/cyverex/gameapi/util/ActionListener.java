/*
 * Callback through which every GameAPI response reaches the game, with its code and JSON data.
 */
package com.cyverex.gameapi.util;

import org.json.JSONObject;

/**
 * The game's side of a response: every GameAPI response reaches one of these.
 */
public interface ActionListener {
    void callback(int code, JSONObject data);
}
