package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.SwitchUserEvent;

public abstract class SwitchUserHandler implements OnceEventHandler {

	@Handle(SwitchUserEvent.class)
	private void onSwitchUser(SwitchUserEvent event) {
		GarnetixController.getInstance().hideProgressWhenReady();
		onSwitchSuccess(event.getOldUser(), event.getNewUser());
	}

	/** oldUser is null when nobody was logged in before. */
	protected abstract void onSwitchSuccess(User oldUser, User newUser);
}
