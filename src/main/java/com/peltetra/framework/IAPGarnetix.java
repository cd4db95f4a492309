/*
 * Adapts a payment plugin call into a Garnetix payment request. Product fields are copied from the
 * info table, numeric ones are parsed leniently, and the pay flow starts on the main thread with
 * the activity given at construction. Each outcome goes to the RSDKIAP listener as a code and
 * message, following the mapping above.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.manager.PaymentManager;
import com.peltetra.framework.java.RSDKIAP;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment plugin backed by the Garnetix payment manager. Results: 0 paid, with
 * {"game_order_id","platform_order_id"} (both the Garnetix order id), 1 failed, 2 cancelled.
 */
public class IAPGarnetix implements InterfaceIAP {

    /**
     * Static, so the last constructed plugin's activity is used for every payment.
     */
    private static Activity mActivity = null;

    public IAPGarnetix(Context context) {
        // The cast throws if the given Context is not an Activity.
        mActivity = (Activity) context;
    }

    private static void payResult(int code, String msg) {
        RSDKIAP.getInstance().onResult(code, msg);
    }

    private static float number(String s) {
        // Lenient parsing: "4.99" gives 4.99, while null, "" or "abc" all give 0 instead of
        // failing the payment.
        try {
            return Float.parseFloat(s);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void payForProduct(Hashtable<String, String> info) {
        final PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        request.setProductId(info.get("Product_Id"));
        request.setProductName(info.get("Product_Name"));
        // The product name doubles as the description.
        request.setProductDescription(info.get("Product_Name"));
        request.setCurrency(info.get("Currency_Type"));
        request.setServerId(info.get("Server_Id"));
        request.setGameUserId(info.get("Role_Id"));
        request.setGameUsername(info.get("Role_Name"));
        request.setGameExtra(info.get("EXT"));
        request.setAmount(number(info.get("Product_Price")));
        request.setGameCoinAmount(number(info.get("Coin_Num")));
        // The count is parsed as a float and truncated, so "2.7" gives 2.
        request.setCount((int) number(info.get("Product_Count")));

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GarnetixPlatform.getInstance().getPaymentManager().requestPay(mActivity, request, new PaymentHandler() {
                    @Override
                    protected void onPaySuccess(String orderId, String productId) {
                        JSONObject order = new JSONObject();
                        try {
                            // The handler gets one order id, so both keys carry it.
                            order.put("game_order_id", orderId).put("platform_order_id", orderId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        payResult(0, order.toString());
                    }

                    @Override
                    protected void onUserCancel() {
                        payResult(2, "pay cancel");
                    }

                    @Override
                    protected void onPayFailed() {
                        payResult(1, "pay failed");
                    }
                });
            }
        });
    }
}
