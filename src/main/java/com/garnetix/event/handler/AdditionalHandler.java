/*
 * Base for callers waiting on an AdditionalEvent; it turns the event's result code into one of
 * three abstract callbacks and hides the controller's progress indicator.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.AdditionalEvent;
import com.garnetix.event.Handle;

public abstract class AdditionalHandler implements OnceEventHandler
{

	@Handle(AdditionalEvent.class)
	private void onAdditional(AdditionalEvent event)
	{
		// Code 0 hides progress before delivering the data, while codes 1 and 2 run their callback
		// first; any other code does nothing and does not hide progress.
		switch (event.getResult())
		{
		// get Additional Success
		case 0:
			GarnetixController.getInstance().hideProgressWhenReady();
			getAdditionalSuccess(event.getAdditional());
			break;
		// user cancled
		case 1:
			onCancel();
			GarnetixController.getInstance().hideProgressWhenReady();
			break;
		// failed to get Additional
		case 2:
			getAdditionalFailed();
		    GarnetixController.getInstance().hideProgressWhenReady();
			break;
		default:
			break;
		}
	}

	/** user canceled */
	protected abstract void onCancel();

	/** get Additional Success */
	protected abstract void getAdditionalSuccess(String data);

	/** get Additional Failed */
	protected abstract void getAdditionalFailed();

}
