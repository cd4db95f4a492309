/*
 * The login outcome, whose data is the User returned by getUser.
 */
package com.garnetix.event;

import com.garnetix.entity.User;

public class UserLoginEvent extends ResultEvent<User> {
	public UserLoginEvent(int result, User user) {
		super(result, user);
	}

	public User getUser() {
		return data();
	}
}
