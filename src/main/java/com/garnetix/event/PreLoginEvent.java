package com.garnetix.event;

public class PreLoginEvent extends Event {
	private int result;
	private String data;

	public PreLoginEvent(int result, String data) {
		this.result = result;
		this.data = data;
	}

	public int getResult() {
		return result;
	}

	public String getData() {
		return data;
	}
}
