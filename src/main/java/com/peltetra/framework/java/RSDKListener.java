/*
 * The callback through which RSDKBase.onResult hands over a plugin's result code and message.
 */
package com.peltetra.framework.java;

public interface RSDKListener {
    void onCallBack(int code, String msg);
}
