package com.garnetix.event;

public class InviteEvent extends Event {
	private int result;
	private String data;

	public InviteEvent(int result, String data) {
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
