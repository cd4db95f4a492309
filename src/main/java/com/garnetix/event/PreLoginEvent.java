/*
 * A result event carrying one string, read back through getData.
 */
package com.garnetix.event;

public class PreLoginEvent extends ResultEvent<String> {
	public PreLoginEvent(int result, String data) {
		super(result, data);
	}

	public String getData() {
		return data();
	}
}
