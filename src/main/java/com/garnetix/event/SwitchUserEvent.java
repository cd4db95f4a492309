/*
 * The constructor takes both users but stores neither, so a handler gets no user data from this
 * event.
 */
package com.garnetix.event;

import com.garnetix.entity.User;

/**
 * Posted by every login (UserSession.login); oldUser is null when nobody was logged in before. No handler
 * listens to it.
 */
public class SwitchUserEvent extends Event {
	public SwitchUserEvent(User oldUser, User newUser) {
	}
}
