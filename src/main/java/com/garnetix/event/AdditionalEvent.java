package com.garnetix.event;

public class AdditionalEvent extends Event {
	private int result;
	private String additional;

	public AdditionalEvent(int result, String additional) {
		this.result = result;
		this.additional = additional;
	}

	public int getResult() {
		return result;
	}

	public String getAdditional() {
		return additional;
	}
}
