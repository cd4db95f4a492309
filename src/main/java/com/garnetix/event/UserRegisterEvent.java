/*
 * Holds the registered user in a private field that has no getter.
 */
package com.garnetix.event;

import com.garnetix.entity.User;

public class UserRegisterEvent extends Event {
	private User user;

	public UserRegisterEvent(User user) {
		this.user = user;
	}
}
