/*
 * The payment outcome: the order id travels as the result data, and the product id is kept in its
 * own field.
 */
package com.garnetix.event;

/**
 * result: 0 paid, 1 cancelled, 3 failed.
 */
public class PaymentEvent extends ResultEvent<String> {
	private String productId;

	public PaymentEvent(int result, String orderId, String productId) {
		super(result, orderId);
		this.productId = productId;
	}

	public String getOrderId() {
		return data();
	}

	public String getProductId() {
		return productId;
	}
}
