/*
 * A result event for an invite, with its string read through getData.
 */
package com.garnetix.event;

public class InviteEvent extends ResultEvent<String> {
	public InviteEvent(int result, String data) {
		super(result, data);
	}

	public String getData() {
		return data();
	}
}
