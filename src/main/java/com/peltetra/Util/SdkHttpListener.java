/*
 * Receives either a response body or a bare failure signal.
 */
package com.peltetra.Util;

/**
 * Outcome of an HTTP request made for a plugin.
 */
public interface SdkHttpListener {
    void onError();

    void onResponse(String response);
}
