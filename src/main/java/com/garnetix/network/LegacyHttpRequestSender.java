/*
 * Sends one NetworkRequest over OkHttp on the calling thread and hands the parsed result to the
 * request's Response. A GET carries the URL-encoded parameters in the query string, and any other
 * method sends them as a form-encoded POST body. doConnect checks connectivity, builds and
 * executes the call, and on any failure goes to handleError, which may change the method or
 * address and call doConnect again. The retry counters are fields shared by every request on this
 * sender and are cleared only in deliverResult, so requests must not overlap on one instance.
 */
package com.garnetix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garnetix.engine.controller.AppConfig;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 网络客户端。<br>
 * 非线程安全。
 */
public final class LegacyHttpRequestSender extends NetworkClient {
    /**
     * The declared charset is the platform default, the same one getBytes() uses in buildFormBody,
     * so the header matches the bytes sent.
     */
    private static MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset="
            + Charset.defaultCharset());

    private OkHttpClient httpClient;
    private String userAgent = "GarnetixSDK - Android - Version : " + GarnetixController.sdkVersion;
    /**
     * These counters belong to the sender, not to a request. They add up over the tries of one
     * request and are reset when its result is delivered, so the next request starts afresh.
     */
    private int retryCount = 0;
    private int addressSwitchCount = 0;
    private int pingbackRetryCount = 0;

    public LegacyHttpRequestSender() {
        // A timeout here surfaces as SocketTimeoutException and becomes code 2 in handleError.
        httpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
    }

    @Override
    protected final void doConnect(final NetworkRequest req) {
        ConnectivityManager connectivityManager = (ConnectivityManager) GarnetixController.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean networkAvailable = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isAvailable();
        }
        // 没有网络直接返回
        if (!networkAvailable) {
            // The offline case still goes through handleError, so it is retried like any other
            // failure and each retry checks connectivity again.
            handleError(req, null);
            return;
        }
        Request request;
        if (req.getRequestMethod().equals("GET")) {
            StringBuilder url = buildGetUrl(req);
            request = new Request.Builder().addHeader("User-agent", userAgent).url(url.toString()).build();
        } else {
            RequestBody requestBody = buildFormBody(req);
            request = new Request.Builder().url(req.getRequestAddress()).addHeader("User-agent", userAgent)
                    .post(requestBody).build();
        }

        try {
            Call call = httpClient.newCall(request);
            // execute() blocks this thread, and the retries below recurse on the same thread, so
            // one call can block for several attempts.
            okhttp3.Response resp = call.execute();
            if (resp.isSuccessful()) {
                JSONObject jsonObject = null;
                int code = 6; // 解析失败时使用的错误码

                try {
                    String jsonString = resp.body().string();
                    jsonObject = new JSONObject(jsonString);
                    // Code 6 is kept when the body cannot be read, is not JSON, or lacks an
                    // integer "ret". If "ret" is read but "data" is missing or not an object, the
                    // real code is delivered with null data.
                    code = jsonObject.getInt("ret");
                    jsonObject = jsonObject.optJSONObject("data");
                } catch (Exception e) {
                    // 解析失败
                    jsonObject = null;
                }
                Response.Result result = new Response.Result(code, jsonObject);
                deliverResult(req, result);
            } else {
                // A non-2xx HTTP status is treated like a transport error: the body is closed to
                // release the connection and the failure goes to the retry logic with code 4.
                resp.body().close();
                handleError(req, new IOException("" + resp));
            }
        } catch (IOException e) {
            handleError(req, e);
        }
    }

    private void deliverResult(NetworkRequest req, Response.Result result) {
        // Counters are cleared before the callback, so a request started inside onResponse begins
        // with fresh retry budgets. An interrupted request still clears them but gets no callback.
        retryCount = addressSwitchCount = pingbackRetryCount = 0;
        if (req.getResponse() != null && !req.interrupted) {
            req.getResponse().onResponse(result);
        }
    }

    /**
     * Codes: 1 means no network, 2 means the exception class is exactly SocketTimeoutException
     * (subclasses are not matched), and 4 means any other IOException. Worked count for each
     * request: 1 try + 3 retries + 3 tries on the alternate address gives 7 attempts before the
     * error is delivered.
     */
    private void handleError(NetworkRequest req, IOException exception) {

        Response.Result result = null;
        if (exception == null) {
            result = new Response.Result(1, null);
        } else if (SocketTimeoutException.class.equals(exception.getClass())) {
            result = new Response.Result(2, null);
        } else {
            result = new Response.Result(4, null);
        }

        // 请求打开失败时，切换为GET请求
        if (req.getRequestMethod() == "POST") {
            // Only the pingback-open and update-order addresses fall back from POST to GET. After
            // the switch the method is GET, so later failures of the same request go to the
            // ordinary retries below.
            if ((req.getRequestAddress().contains("api/pingback/open") || req.getRequestAddress().contains("api/pay/update_order")) && pingbackRetryCount < 3) {
                req.setRequestMethod("GET");
                pingbackRetryCount++;
                doConnect(req);
                return;
            }
        }
        // 请求失败时先重试3次，之后切换到备用地址，最多再试3次。
        if (retryCount < 3) {
            retryCount++;
            doConnect(req);
        } else if (addressSwitchCount < 3) {
            addressSwitchCount++;
            // Swaps the base URL prefix for the alternate one, e.g. base + "/api/pay/update_order"
            // becomes alternate + "/api/pay/update_order". AppConfig.sandbox is set to true and
            // stays set after this request ends.
            String switchedAddress = req.requestAddress.replace(UserSession.getBaseUrl(),
                    UserSession.getAlternateBaseUrl());
            AppConfig.sandbox = true;
            req.setRequestAddress(switchedAddress);
            doConnect(req);
        } else {
            deliverResult(req, result);
        }
    }

    /*
     * 请求一定为POST方法 生成请求体
     */
    private static RequestBody buildFormBody(NetworkRequest req) {
        StringBuilder formBuilder = new StringBuilder();
        // Example: {a="x y", b="1"} becomes "a=x+y&b=1"; with no parameters the body is empty.
        for (Map.Entry<String, String> entry : req.getParamMap().entrySet()) {
            formBuilder.append(entry.getKey()).append("=");
            try {
                formBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // 这个异常发生的概率极低
            }
            formBuilder.append("&");
        }
        // 删除最后一个&符号
        if (formBuilder.length() > 0) {
            formBuilder.deleteCharAt(formBuilder.length() - 1);
        }
        return RequestBody.create(formMediaType, formBuilder.toString().getBytes());
    }

    /*
     * 将URL参数拼装为一个字符串，供GET方法使用。会对value值进行编码。
     */
    private static StringBuilder buildGetUrl(NetworkRequest req) {
        StringBuilder urlBuilder = new StringBuilder();
        // The "?" is always appended, so with no parameters it is the character deleted below and
        // the bare address is returned; address + {page="2"} gives address?page=2.
        urlBuilder.append(req.getRequestAddress()).append("?");
        for (Map.Entry<String, String> entry : req.getParamMap().entrySet()) {
            urlBuilder.append(entry.getKey()).append("=");
            try {
                urlBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // 这个异常发生的概率极低
                e.printStackTrace();
            }
            urlBuilder.append("&");
        }
        // 删除最后一个&符号
        urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        return urlBuilder;
    }
}
