/*
 * Base class for payment managers. requestPay registers the caller's handler and its own
 * PaymentHandler on the controller's event bus, records the activity as pending and then calls the
 * subclass's doPay. When a payment succeeds, its own handler sends an update_order request for
 * that order. notifyPayFailed posts a failure PaymentEvent on the same bus.
 */
package com.garnetix.engine.manager;

import android.app.Activity;
import android.content.Context;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.PaymentEvent;
import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.manager.PaymentManager;
import com.garnetix.network.UpdateOrderRequest;
import com.garnetix.utils.Logger;

import org.json.JSONObject;

/**
 * requestPay registers the handler and keeps the activity, then doPay runs the billing module. A paid
 * order is reported to the server (update_order) for verification.
 */
public abstract class AbstractPaymentManager implements PaymentManager {

	public abstract void doPay(PaymentManager.PaymentRequest request);

	@Override
	public void requestPay(Activity activity, PaymentManager.PaymentRequest request, PaymentHandler handler) {
		GarnetixController.getInstance().eventBus.register(handler);
		// A new reporting handler is registered on every call to requestPay; only its success
		// callback does anything.
		GarnetixController.getInstance().eventBus.register(new PaymentHandler() {
			@Override
			protected void onPaySuccess(String orderId, String productId) {
				new UpdateOrderRequest(orderId, UpdateOrderRequest.SUCCESS) {
					@Override
					protected void onUpdateOrderSuccess(JSONObject data) {
					}

					@Override
					protected void onUpdateOrderFailed(int code, String errorInfo) {
						// A failed report is only logged; the caller's handler has already
						// received the success event.
						Logger.logWarn("update_order " + code + " " + errorInfo);
					}
				}.connect();
			}

			@Override
			protected void onUserCancel() {
			}

			@Override
			protected void onPayFailed() {
			}
		});
		// The activity is set as pending before doPay, so getActivityContext can return it while
		// the payment runs.
		GarnetixController.getInstance().activityTracker.setPendingActivity(activity);
		doPay(request);
	}

	protected Context getActivityContext() {
		return GarnetixController.getInstance().getActivityContext();
	}

	/** The same failure PaymentActivity reports. */
	protected void notifyPayFailed() {
		GarnetixController.getInstance().eventBus.post(new PaymentEvent(3, null, null));
	}
}
