/*
 * Carries an authorize outcome for one platform: a result code, the platform name, the raw
 * response and an untyped extra. No accessors are declared.
 */
package com.garnetix.event.exevent;

import com.garnetix.event.Event;

public class AuthorizeEvent extends Event {
	private int result;
	private String platformName;
	private String response;
	private Object extra;

	public AuthorizeEvent(int result, String platformName, String response, Object extra) {
		this.result = result;
		this.platformName = platformName;
		this.response = response;
		this.extra = extra;
	}
}
