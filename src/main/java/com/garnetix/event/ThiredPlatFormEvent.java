/*
 * A result event for a third-platform action, with its string read through getData.
 */
package com.garnetix.event;

public class ThiredPlatFormEvent extends ResultEvent<String> {
	public ThiredPlatFormEvent(int result, String data) {
		super(result, data);
	}

	public String getData() {
		return data();
	}
}
