/*
 * Creates a payment order on the server from a PaymentManager.PaymentRequest and the current
 * session, then reports the server's order id or a failure to the subclass. The constructor copies
 * product, price, server and game-user fields into parameters and adds the payment type, user id
 * and login token. It also installs a callback that parses the reply. Subclasses supply only the
 * success and failure handlers; BaseRequest signs and sends the request.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.entity.User;
import com.garnetix.manager.PaymentManager;
import com.garnetix.utils.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreateOrderRequest extends BaseRequest {

    protected String paymentType;
    protected PaymentManager.PaymentRequest paymentRequest;

    public CreateOrderRequest(String paymentType, PaymentManager.PaymentRequest paymentRequest) {
        this.paymentType = paymentType;
        this.paymentRequest = paymentRequest;
        setRequestAddress(UserSession.getBaseUrl() + "/api/pay/create_order");
        addParam("product_id", paymentRequest.getProductId());
        addParam("product_name", paymentRequest.getProductName());
        addParam("product_description",
                paymentRequest.getProductDescription());
        addParam("currency", paymentRequest.getCurrency());
        // Amounts use two decimals under Locale.US so the separator is always a dot; e.g. 4.5f
        // becomes "4.50" and 0.999f becomes "1.00".
        addParam("amount", formatFloat(paymentRequest.getAmount()));
        addParam("game_coin_amount",
                formatFloat(paymentRequest.getGameCoinAmount()));
        addParam("count", "" + paymentRequest.getCount());
        addParam("server_id", paymentRequest.getServerId());
        addParam("game_user_id", paymentRequest.getGameUserId());
        addParam("game_user_name", paymentRequest.getGameUsername());
        try {
            // extraMap is read by reflection from the declared field of PaymentRequest. Any
            // failure, such as a missing field or a value that is not a HashMap, is logged and the
            // order continues without extra_data.
            Field setterField = PaymentManager.PaymentRequest.class.getDeclaredField("extraMap");
            setterField.setAccessible(true);
            @SuppressWarnings("unchecked")
            HashMap<String, String> extraMap = (HashMap<String, String>) setterField.get(paymentRequest);
            if (extraMap != null) {
                // The whole map is sent as one JSON object string under extra_data, e.g.
                // {"k":"v"}.
                JSONObject extraObj = new JSONObject(extraMap);
                addParam("extra_data", extraObj.toString());
            }
        } catch (Exception ex) {
            Logger.logWarn("CreateOrderRequest", "Cannot get extraMap field.");
            Logger.logException(ex);
        }
        String gameExtra = paymentRequest.getGameExtra();
        if (gameExtra != null) {
                addParam("game_extra", gameExtra);
        }
        addParam("payment_type", paymentType);
        // Without a logged-in user the id "-1" is sent.
        User currentUser = GarnetixController.getInstance().userSession.currentUser;
        addParam("user_id", currentUser == null?"-1":currentUser.getUserId());
        addParam("login_token",GarnetixController.getInstance().userSession.loginToken);
        setResponse(new Response() {

            @Override
            public void onResponse(Result result) {
                if(result.getCode() == 0) {
                    JSONObject body = result.getData();
                    try {
                        // garnetix_order_id is required, and its absence throws JSONException.
                        // extra_data is optional, and optJSONObject yields null when it is missing
                        // or not an object.
                        String orderId = body.getString("garnetix_order_id");
                        JSONObject extraData = body.optJSONObject("extra_data");
                        onCreateOrderSuccess(orderId, extraData);
                    } catch (JSONException ex) {
                        Logger.logException(ex);
                        // A malformed success reply is reported with code 0 and the message
                        // UserSession gives for 0.
                        onCreateOrderFailed(result.getCode(), UserSession.getErrorMessage(result.getCode()));
                    }
                } else {
                    onCreateOrderFailed(result.getCode(), UserSession.getErrorMessage(result.getCode()));
                }
            }
        });
    }

    private String formatFloat(float v) {
        return String.format(Locale.US, "%.2f", v);
    }

    protected abstract void onCreateOrderSuccess(String orderId, JSONObject extraData);

    protected abstract void onCreateOrderFailed(int code, String message);
}
