/*
 * Starts a payment by creating a server order and, once the order exists, opening PaymentActivity
 * to finish it. A failed order only reports failure through the inherited notifyPayFailed.
 */
package com.garnetix.impl;

import android.content.Intent;

import com.garnetix.engine.manager.AbstractPaymentManager;
import com.garnetix.manager.PaymentManager;
import com.garnetix.network.CreateOrderRequest;
import com.garnetix.ui.payment.PaymentActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class GarnetixPaymentManagerImpl extends AbstractPaymentManager {
    @Override
    public void doPay(final PaymentManager.PaymentRequest paymentRequest) {
        CreateOrderRequest createOrderRequest = new CreateOrderRequest("sdkpay", paymentRequest) {
            @Override
            public final void onCreateOrderFailed(int code, String message) {
                GarnetixPaymentManagerImpl.this.notifyPayFailed();
            }

            @Override
            public final void onCreateOrderSuccess(String orderId, JSONObject extraData) {
                // The request is handed over through a static field set before startActivity,
                // while only the order id travels in the Intent extras under "order_id".
                PaymentActivity.paymentRequest = paymentRequest;
                Intent intent = new Intent(GarnetixPaymentManagerImpl.this.getActivityContext(), PaymentActivity.class);
                intent.putExtra("order_id", orderId);
                GarnetixPaymentManagerImpl.this.getActivityContext().startActivity(intent);
            }

        };
        // Sends the order request; one of the two callbacks then continues the flow.
        createOrderRequest.connect();
    }

    @Override
    public String getPriceByProductId(ArrayList<String> productIds) {
        return null;
    }
}
