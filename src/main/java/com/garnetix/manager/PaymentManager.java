/*
 * Declares the payment entry points: a pay request that answers through a one-shot PaymentHandler,
 * and a price lookup by product ids. PaymentRequest is the mutable bean the caller fills before
 * calling requestPay.
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.utils.NotProguard;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付服务
 */
public interface PaymentManager extends NotProguard {

	/** Creates the order, then opens the pay page; the result comes as a PaymentEvent. */
	void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler);

	/**
	 * Takes a whole list of product ids but returns a single String.
	 */
	String getPriceByProductId(ArrayList<String> productId);

	/**
	 * A plain mutable bean with no validation. Unset strings stay null and unset numbers stay
	 * zero, so the caller must fill every field the order needs before requestPay.
	 */
	public static class PaymentRequest implements NotProguard {
		private String productId;
		private String productName;
		private String productDescription;
		private String currency;
		private String serverId;
		private String gameUserId;
		private String gameUsername;
		private String gameExtra;
		/**
		 * Both amounts are float, so a price such as 0.1 is held only approximately.
		 */
		private float amount;
		private float gameCoinAmount;
		/**
		 * Defaults to 0 when setCount is never called.
		 */
		private int count;
		// Read by name through reflection (CreateOrderRequest) and sent as extra_data.
		public HashMap<String, String> extraMap = new HashMap<String, String>();

		public String getProductId() {
			return productId;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getProductDescription() {
			return productDescription;
		}

		public void setProductDescription(String productDescription) {
			this.productDescription = productDescription;
		}

		public String getCurrency() {
			return currency;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public String getServerId() {
			return serverId;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}

		public String getGameUserId() {
			return gameUserId;
		}

		public void setGameUserId(String gameUserId) {
			this.gameUserId = gameUserId;
		}

		public String getGameUsername() {
			return gameUsername;
		}

		public void setGameUsername(String gameUsername) {
			this.gameUsername = gameUsername;
		}

		public String getGameExtra() {
			return gameExtra;
		}

		public void setGameExtra(String gameExtra) {
			this.gameExtra = gameExtra;
		}

		public float getAmount() {
			return amount;
		}

		public void setAmount(float amount) {
			this.amount = amount;
		}

		public float getGameCoinAmount() {
			return gameCoinAmount;
		}

		public void setGameCoinAmount(float gameCoinAmount) {
			this.gameCoinAmount = gameCoinAmount;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
