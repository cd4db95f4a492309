package com.garnetix.event;

import com.garnetix.entity.User;

public class UserLogoutEvent extends Event {
	private int result;
	private User user;

	public UserLogoutEvent(int result, User user) {
		this.result = result;
		this.user = user;
	}

	public int getResult() {
		return result;
	}

	public User getUser() {
		return user;
	}
}
