/*
 * Reports a payment order's new status to the server, with user, app, channel and device ids added
 * and no progress dialog. A zero code passes the response data to onUpdateOrderSuccess. Any other
 * code passes the code and its mapped message to onUpdateOrderFailed.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.entity.User;
import com.garnetix.utils.GarnetixString;

import java.util.Map;

import org.json.JSONObject;

/**
 * 更新订单接口请求。<br>
 */

public abstract class UpdateOrderRequest extends BaseRequest {

    /**
     * Status values sent as "status"; e.g. SUCCESS is sent as "3".
     */
    public static final int FAILED = 1;
    public static final int CANCEL = 2;
    public static final int SUCCESS = 3;

    public UpdateOrderRequest(String garnetixOrderId, int orderStatus) {
        this(garnetixOrderId, orderStatus, null);
    }

    public UpdateOrderRequest(String garnetixOrderId, int orderStatus, Map<String, String> paramMap) {
        // LegacyHttpRequestSender treats this address specially: a failed POST to it is retried as
        // GET before the normal retries.
        setRequestAddress(UserSession.getBaseUrl()
                + "/api/pay/update_order");
        addParam("garnetix_order_id", garnetixOrderId);
        // The caller's paramMap is added after this and can overwrite garnetix_order_id and status.
        addParam("status", orderStatus + "");
        if (paramMap != null) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
        showProgressDialog = false;

        User user = GarnetixController.getInstance().userSession.currentUser;
        addParam("sdk_version", GarnetixController.sdkVersion);
        // These five are added after the caller's map, so by the same rule they win over its
        // entries of the same name; with no user the id is "-1".
        addParam("user_id", user == null ? "-1" : user.getUserId());
        addParam("app_id", GarnetixController.getInstance().appId);
        addParam("channel_id", GarnetixController.getInstance().channelId);

        addParam("udid", GarnetixController.getInstance().systemInfo.udid);
        loadingString = GarnetixString.network_loading_pay;
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                if (code == 0) {
                    onUpdateOrderSuccess(result.getData());
                } else {
                    onUpdateOrderFailed(code, UserSession.getErrorMessage(code));
                }
            }
        });
    }

    protected abstract void onUpdateOrderSuccess(JSONObject data);

    protected abstract void onUpdateOrderFailed(int code, String errorInfo);


}
