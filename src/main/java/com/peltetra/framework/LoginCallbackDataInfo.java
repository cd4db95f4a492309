/*
 * Holds the four login fields that UserWrapper parses from the login server's answer.
 */
package com.peltetra.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The oauth login server's answer; toString() is the msg of user code 2.
 */
public class LoginCallbackDataInfo {
    public String pid = "";
    public String pid_prefix = "";
    public String user_type = "";
    public String token = "";

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // Fields start as "", so an unset one is written as an empty string rather than
            // dropped.
            json.put("pid", pid).put("pid_prefix", pid_prefix).put("user_type", user_type).put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
