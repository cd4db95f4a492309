/*
 * Base for callers of an account upgrade; it turns a UserUpgradeEvent result code into one of
 * three abstract callbacks.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserUpgradeEvent;

/**
 * Handler for {@link UserUpgradeEvent}
 * */
public abstract class UserUpgradeHandler implements OnceEventHandler
{

	/** UserUpgrade Event */
	@Handle(UserUpgradeEvent.class)
	private void onUserUpgradeHandler(UserUpgradeEvent event)
	{

		// Unlike the sibling handlers, every recognised code hides progress before its callback.
		// Code 0 passes the event's User to onUpgradeSuccess, and unknown codes are ignored.
		switch (event.getResult())
		{
		case 0:
			GarnetixController.getInstance().hideProgressWhenReady();
			onUpgradeSuccess(event.getUser());
			break;
		case 1:
			GarnetixController.getInstance().hideProgressWhenReady();
			onUserCancel();
			break;
		case 2:
			GarnetixController.getInstance().hideProgressWhenReady();
			onUpgradeFailed();
			break;
		default:
			break;
		}


	}

	protected abstract void onUserCancel();

	protected abstract void onUpgradeFailed();

	protected abstract void onUpgradeSuccess(User user);

}
