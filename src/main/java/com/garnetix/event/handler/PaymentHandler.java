/*
 * The base of a one-shot payment callback. Its private onPayment, marked for PaymentEvent, maps
 * the result code to one of three abstract methods and hides the controller's progress in every
 * branch.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.Handle;
import com.garnetix.event.PaymentEvent;

public abstract class PaymentHandler implements OnceEventHandler {

	@Handle(PaymentEvent.class)
	private void onPayment(PaymentEvent event) {
		// Result 0 is paid, 1 is cancel; 3 and any other value is failure.
		switch (event.getResult()) {
		case 0:
			// On success the progress is hidden before the callback. Cancel and failure call back
			// first and hide it afterwards.
			GarnetixController.getInstance().hideProgressWhenReady();
			onPaySuccess(event.getOrderId(), event.getProductId());
			break;
		case 1:
			onUserCancel();
			GarnetixController.getInstance().hideProgressWhenReady();
			break;
		default:
			onPayFailed();
			GarnetixController.getInstance().hideProgressWhenReady();
			break;
		}
	}

	protected abstract void onPaySuccess(String orderId, String productId);

	protected abstract void onUserCancel();

	protected abstract void onPayFailed();
}
