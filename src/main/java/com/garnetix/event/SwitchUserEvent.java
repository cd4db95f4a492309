package com.garnetix.event;

import com.garnetix.entity.User;

/**
 * Sent by every login; oldUser is null when nobody was logged in before.
 */
public class SwitchUserEvent extends Event {
	private User oldUser;
	private User newUser;

	public SwitchUserEvent(User oldUser, User newUser) {
		this.oldUser = oldUser;
		this.newUser = newUser;
	}

	public User getOldUser() {
		return oldUser;
	}

	public User getNewUser() {
		return newUser;
	}
}
