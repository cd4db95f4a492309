/*
 * A result event carrying one string, read back through getData.
 */
package com.garnetix.event;

public class BindEmailEvent extends ResultEvent<String> {
	public BindEmailEvent(int result, String data) {
		super(result, data);
	}

	public String getData() {
		return data();
	}
}
