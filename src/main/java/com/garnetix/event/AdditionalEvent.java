/*
 * A result event whose string data is read back as getAdditional.
 */
package com.garnetix.event;

public class AdditionalEvent extends ResultEvent<String> {
	public AdditionalEvent(int result, String additional) {
		super(result, additional);
	}

	public String getAdditional() {
		return data();
	}
}
