/*
 * The logout outcome, whose data is the User returned by getUser.
 */
package com.garnetix.event;

import com.garnetix.entity.User;

public class UserLogoutEvent extends ResultEvent<User> {
	public UserLogoutEvent(int result, User user) {
		super(result, user);
	}

	public User getUser() {
		return data();
	}
}
