/*
 * Registers itself as the default uncaught-exception handler as soon as it is constructed and
 * keeps the handler it replaced. A crash then runs in a fixed order: build the error and stack
 * parameters, fire the report, wait, and branch on GarnetixController.debugMode as it stands at
 * crash time. Only the non-debug branch hands the throwable on to the remembered handler.
 */
package com.garnetix.engine.manager.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.manager.ExceptionManager;
import com.garnetix.network.ErrorReportPingback;
import com.garnetix.ui.ExceptionActivity;
import com.garnetix.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Catches uncaught exceptions and sends them to /api/pingback/error_report. In debug mode
 * ExceptionActivity is started with the stack and the process ends; otherwise the previous handler runs.
 */
public final class ExceptionManagerImpl implements ExceptionManager, Thread.UncaughtExceptionHandler {
	private Context context;
	private Thread.UncaughtExceptionHandler previousHandler;

	public ExceptionManagerImpl(Context context) {
		// The application context is kept because this handler lives as long as the process, so it
		// holds no Activity.
		this.context = context.getApplicationContext();
		// This is read before the replacement below, and it is null when no default handler was
		// set.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// A controller made again replaces the earlier handler instead of wrapping it.
		if (previousHandler instanceof ExceptionManagerImpl) previousHandler = ((ExceptionManagerImpl) previousHandler).previousHandler;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("error", String.valueOf(throwable));
			// The same stack string is sent in the report and, in debug mode, put into the intent.
			params.put("stack", Log.getStackTraceString(throwable));
			new ErrorReportPingback(params).send();
			// The report is sent on its own thread: give it a moment before the process ends.
			Thread.sleep(2000);
		} catch (Throwable e) {
			// Any failure while reporting, including an interrupted sleep, is only logged, and the
			// branch below still runs.
			Logger.logWarn("ExceptionManager", "Cannot report exception : " + e);
		}
		if (GarnetixController.debugMode) {
			Intent intent = new Intent(context, ExceptionActivity.class);
			intent.putExtra("Exception", Log.getStackTraceString(throwable));
			// NEW_TASK is required because an activity is started from the application context,
			// not from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// In this branch previousHandler is never called.
			System.exit(1);
		} else if (previousHandler != null) {
			previousHandler.uncaughtException(thread, throwable);
		}
	}
}
