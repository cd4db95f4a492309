/*
 * The base of a one-shot login callback. Its private method marked for UserLoginEvent routes codes
 * 0 to 2 to the matching abstract method and hides the controller's progress.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLoginEvent;

public abstract class UserLoginHandler implements OnceEventHandler {

	@Handle(UserLoginEvent.class)
	private void onUserLogin(UserLoginEvent event) {
		// Result 0 is success, 1 is cancel and 2 is failure.
		switch (event.getResult()) {
		case 0:
			GarnetixController.getInstance().hideProgressWhenReady();
			onLoginSuccess(event.getUser());
			break;
		case 1:
			onUserCancel();
			GarnetixController.getInstance().hideProgressWhenReady();
			break;
		case 2:
			onLoginFailed();
			GarnetixController.getInstance().hideProgressWhenReady();
			break;
		// An unknown code calls nothing and leaves the progress shown.
		default:
			break;
		}
	}

	protected abstract void onLoginSuccess(User user);

	protected abstract void onUserCancel();

	protected abstract void onLoginFailed();
}
