/*
 * Builds and sends the app-open pingback. The constructor signs the common parameters with full
 * device information and opens the signed JSON. It adds the advertising id into its data,
 * URL-encodes the data again and recomputes the sign over that text and the app key. It then
 * encrypts the result into the single parameter "a". send() delivers it synchronously through a
 * new network client, and the response handler opens the maintenance screen when the server
 * reports vacation mode.
 */
package com.garnetix.network;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.manager.InviteManager;
import com.garnetix.ui.SystemMaintenanceActivity;
import com.garnetix.utils.EncryptUtil;
import com.garnetix.utils.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开APP统计 接口。<br>
 */
public final class PingbackRequest extends ParamBuilder {
    private String advertisingId;
    private Context context;
    public NetworkRequest request;

    /**
     * @param maintain 为1时附带维护参数；为0时根据响应检查服务器维护状态。
     */
    public PingbackRequest(final Context context, Map<String, String> maintainMap, final int maintain) {
        this.context = context;
        String address = UserSession.getBaseUrl() + "/api/pingback/open";
        if (maintain == 1) {
            if (maintainMap == null)
                maintainMap = new HashMap<String, String>();
            // maintain=1 is put into the caller's map when one is given, so that map is changed;
            // with maintain 0 nothing is added.
            maintainMap.put("maintain", String.valueOf(maintain));
        }
        InviteManager.InviteRequest.ExtraParam signedParam = new InviteManager.InviteRequest.ExtraParam(address,
                buildRequestData(address, maintainMap, true));
        request = new NetworkRequest();
        request.setRequestAddress(address);
        if (request.getRequestAddress().contains("pingback/open")) {
            // Must run before the JSON edit below, which reads advertisingId; it blocks while
            // Google Play services is queried.
            fetchAdvertisingId(this.context);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(signedParam.getValue());
                String str_data = (String) jsonObject.get("data");
                JSONObject data = new JSONObject(str_data);
                // When no advertising id was found the value is null, and putting null removes the
                // key, so gps_adid is then absent.
                data.put("gps_adid", advertisingId);
                str_data = URLEncoder.encode(data.toString());
                jsonObject.put("data", str_data);// 重新put进去
                // The sign covers the URL-encoded data text plus the app key, so it has to be
                // recomputed after every change to data.
                String sign = EncryptUtil.encryptString(str_data + GarnetixController.getInstance().appKey);
                jsonObject.put("sign", sign);// 重新put进去
                signedParam.setValue(UserSession.encryptPayload(jsonObject));
            } catch (JSONException e) {
                // On a parse failure the signed value from buildRequestData is sent unchanged,
                // without gps_adid.
                Logger.logException(e);
            }
        }
        request.addParam("a", signedParam.getValue());
        // 服务器处于维护状态时打开SystemMaintenanceActivity
        request.setResponse(new Response() {
            @Override
            public void onResponse(final Result result) {
                // Only with maintain 0 is the response checked. A missing maintain object,
                // vacation or text throws JSONException, and nothing is shown.
                if (maintain == 0) {
                    JSONObject data = result.getData();
                    if (data != null) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = data.getJSONObject("maintain");
                            if (jsonObject!=null) {
                                int vacation = jsonObject.getInt("vacation");
                                String text = jsonObject.getString("text");
                                if (vacation == 1) {
                                    Intent intent = new Intent(context,
                                            SystemMaintenanceActivity.class);
                                    intent.putExtra(
                                            SystemMaintenanceActivity.MAINTAIN_CONTENT_KEY,
                                            text);
                                    context.startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 同步发送pingback请求。<br>
     * 请求地址： /api/pingback/open
     */
    public final void send() {
        // 同步
        NetworkClient client = GarnetixController.createNetworkClient();
        client.setAsyncMode(false);
        client.connect(request);
        // 恢复为异步模式
        client.setAsyncMode(true);
    }

    private void fetchAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            // Any failure leaves advertisingId null; IllegalStateException and the repairable
            // error are logged, the others are ignored.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services (e.g.,
            // the old version of the service doesn't support getting AdvertisingId)
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
        } catch (IllegalStateException e) {
            Logger.logException(e);
        } catch (GooglePlayServicesRepairableException e) {
            // Encountered a recoverable error connecting to Google Play services
            Logger.logException(e);
        }

        if (adInfo != null) {
            advertisingId = adInfo.getId();
        }
        Logger.logWarn("-------------------" + advertisingId);
    }
}
