package com.garnetix.event;

/**
 * result: 0 paid, 1 cancelled, 3 failed.
 */
public class PaymentEvent extends Event {
	private int result;
	private String orderId;
	private String productId;

	public PaymentEvent(int result, String orderId, String productId) {
		this.result = result;
		this.orderId = orderId;
		this.productId = productId;
	}

	public int getResult() {
		return result;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}
}
