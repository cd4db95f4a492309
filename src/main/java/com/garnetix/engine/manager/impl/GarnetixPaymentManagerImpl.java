/*
 * Plugs an order-then-activity payment flow into AbstractPaymentManager. doPay creates a server
 * order for the request and, once the order exists, opens PaymentActivity for it; a failed order
 * is reported through notifyPayFailed.
 */
package com.garnetix.engine.manager.impl;

import android.content.Intent;

import com.garnetix.engine.manager.AbstractPaymentManager;
import com.garnetix.manager.PaymentManager;
import com.garnetix.network.CreateOrderRequest;
import com.garnetix.ui.payment.PaymentActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class GarnetixPaymentManagerImpl extends AbstractPaymentManager {

    @Override
    public String getPriceByProductId(ArrayList<String> productId) {
        return null;
    }

    @Override
    public void doPay(final PaymentManager.PaymentRequest request) {
         new CreateOrderRequest("sdkpay", request) {

             @Override
             public void onCreateOrderSuccess(final String orderId, JSONObject orderJson) {
                 // The request is handed over through a static field set before the activity
                 // starts, because the intent carries only the order id under "order_id".
                 PaymentActivity.paymentRequest = request;
                 Intent intent = new Intent(getActivityContext(), PaymentActivity.class);
                 intent.putExtra("order_id", orderId);
                 getActivityContext().startActivity(intent);
             }

            @Override
            public void onCreateOrderFailed(int code, String errorMessage) {
                notifyPayFailed();
            }

        }.connect();
    }
}
