/*
 * The upgrade outcome, whose data is the User returned by getUser.
 */
package com.garnetix.event;

import com.garnetix.entity.User;

public class UserUpgradeEvent extends ResultEvent<User> {
	public UserUpgradeEvent(int result, User user) {
		super(result, user);
	}

	public User getUser() {
		return data();
	}
}
