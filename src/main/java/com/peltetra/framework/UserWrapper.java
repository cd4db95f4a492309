/*
 * Serves user plugins through the steps of an oauth login. formatLoginRequestData builds the
 * parameter JSON. getAccessToken posts the request to the login server off the main thread and
 * hands the raw body back on the main thread. handlerLoginDataFromServer turns that body into
 * login data or null. onActionResult forwards any user result to the single RSDKUser listener. No
 * state is kept between calls, and each request starts its own thread.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.java.RSDKUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user plugins' side of the framework: results to the RSDKUser listener and the oauth login
 * exchange.
 */
public class UserWrapper {

    private static final String TAG = "UserWrapper";
    /**
     * Keys in the same order as formatLoginRequestData's parameters; the two arrays are matched by
     * index, so adding a key means adding a parameter at the same position.
     */
    private static final String[] LOGIN_KEYS = {"server_name", "token", "refresh_token", "pid", "nickname",
            "user_type", "custom_data", "login_time", "sign", "platform_sdk_data", "ext1", "ext2", "ext3"};

    public static void onActionResult(InterfaceUser plugin, int code, String msg) {
        RSDKUser.getInstance().onResult(code, msg);
    }

    /**
     * The rsdk_param JSON sent to the oauth login server; a null value is sent as "".
     */
    public static JSONObject formatLoginRequestData(String serverName, String token, String refreshToken,
            String pid, String nickname, String userType, String customData, String loginTime, String sign,
            String platformSdkData, String ext1, String ext2, String ext3) {
        String[] values = {serverName, token, refreshToken, pid, nickname, userType, customData, loginTime,
                sign, platformSdkData, ext1, ext2, ext3};
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < LOGIN_KEYS.length; i++) {
                // Null values become "" so every key is present; e.g. a null ext3 is sent as
                // "ext3":"".
                json.put(LOGIN_KEYS[i], values[i] != null ? values[i] : "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * POSTs every entry but "server_url" as a form field to info's "server_url" on a background
     * thread. The body of an HTTP 200 goes to onResponse, anything else to onError, both on the
     * main thread.
     */
    public static void getAccessToken(Context context, final Hashtable<String, String> info, final SdkHttpListener listener) {
        // A new thread is started per call, and nothing limits how many requests run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> e : info.entrySet()) {
                        // The target URL itself is not sent as a form field.
                        if ("server_url".equals(e.getKey())) continue;
                        if (form.length() > 0) form.append('&');
                        // Hashtable holds no null values, so every entry can be encoded; field
                        // order follows the table's iteration order, which is unspecified. E.g.
                        // {token=a b, pid=7} gives token=a+b&pid=7 in some order.
                        form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                    // A missing server_url makes the URL constructor throw, and the catch below
                    // turns that into onError.
                    HttpURLConnection conn = (HttpURLConnection) new URL(info.get("server_url")).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Connect and read are each limited to 15 seconds; a timeout ends in the catch
                    // and so in onError.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    int status = conn.getResponseCode();
                    // Only 200 counts; any other status, even another 2xx, leaves response null
                    // and ends in onError.
                    if (status == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                        in.close();
                        response = body.toString("UTF-8");
                    } else {
                        Log.w(TAG, "login server answered HTTP " + status);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "login server request failed", e);
                }
                // Copied to a final local so the main-thread task can capture it.
                final String result = response;
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of the two listener methods runs for each request.
                        if (result != null) {
                            listener.onResponse(result);
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * {"status":"ok","data":{"pid","pid_prefix","user_type","token"}} gives the login data; any
     * other answer gives null (the caller reports the failure).
     */
    public static LoginCallbackDataInfo handlerLoginDataFromServer(String response, ILoginCallback callback) {
        try {
            // Unparsable text throws JSONException and yields null, as does a missing or
            // non-object "data".
            JSONObject json = new JSONObject(response);
            if (!"ok".equals(json.optString("status"))) {
                Log.w(TAG, "login refused: " + json.optString("msg"));
                return null;
            }
            JSONObject data = json.getJSONObject("data");
            LoginCallbackDataInfo info = new LoginCallbackDataInfo();
            // Absent fields inside data become ""; e.g. {"status":"ok","data":{"pid":"42"}} yields
            // pid "42" and leaves the rest empty.
            info.pid = data.optString("pid");
            info.pid_prefix = data.optString("pid_prefix");
            info.user_type = data.optString("user_type");
            info.token = data.optString("token");
            return info;
        } catch (JSONException e) {
            Log.w(TAG, "bad login answer: " + response);
            return null;
        }
    }
}
