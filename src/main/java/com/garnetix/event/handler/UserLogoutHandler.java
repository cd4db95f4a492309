/*
 * The base of a one-shot logout callback. Its private method marked for UserLogoutEvent routes
 * codes 0 and 1 to the abstract methods and hides the controller's progress.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLogoutEvent;

public abstract class UserLogoutHandler implements OnceEventHandler {

	@Handle(UserLogoutEvent.class)
	private void onUserLogout(UserLogoutEvent event) {
		// Result 0 is a logged-out user, 1 means nobody was logged in.
		switch (event.getResult()) {
		case 0:
			GarnetixController.getInstance().hideProgressWhenReady();
			onLogoutSuccess(event.getUser());
			break;
		case 1:
			onUserNotLogin();
			GarnetixController.getInstance().hideProgressWhenReady();
			break;
		// Any other code calls nothing and leaves the progress shown.
		default:
			break;
		}
	}

	protected abstract void onLogoutSuccess(User user);

	protected abstract void onUserNotLogin();
}
