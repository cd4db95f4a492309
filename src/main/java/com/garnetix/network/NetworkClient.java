/*
 * Runs a request through a subclass's doConnect, with the request's onConnectStart before it and
 * onConnectStop after it, either on the calling thread or on a new worker thread. In async mode a
 * second thread waits 21000 ms and interrupts the worker if it is still alive. That bounds the run
 * time only as far as doConnect responds to interruption.
 */
package com.garnetix.network;

import android.util.Log;

import com.garnetix.config.AppConfig;
import com.garnetix.utils.Logger;

public abstract class NetworkClient {
	/**
	 * networkClient 是否开启线程方式发请求
	 */
	protected boolean asyncMode  = true;
	protected AppConfig appConfig;
	protected NetworkClient() {
		
	}
	public final void setAsyncMode(boolean value) {
		this.asyncMode  = value;
	}
	
	public final void connect(final NetworkRequest request) {
		Log.e("NetworkClient", "NetworkClient  connect");
		appConfig = new AppConfig();
		if(asyncMode) {
			
			final Thread thread = new Thread() {
				@Override
				public void run() {
					request.onConnectStart();
					doConnect(request);
					request.onConnectStop();
				};
			};
			
			// 守护线程：超时后中断连接线程
			new Thread() {
				public void run() {
					final int DAEMON_THREAD_SLEEP_TIME = 21000;
					try {
						Thread.sleep(DAEMON_THREAD_SLEEP_TIME);
					} catch (InterruptedException e) {
						Logger.logWarn("NetworkClient", "Network Daemon Thread has been interrupted.");
					}
					if (thread.isAlive()) {
						Logger.logInfo("NetworkClient", "Connect Thread run 10s , try interrupt it.");
						thread.interrupt();
						
					}
				};
			}.start();
			// The watchdog is started before the worker, so its 21000 ms count begins slightly
			// earlier than the connection.
			thread.start();
		} else {
			request.onConnectStart();
			doConnect(request);
			request.onConnectStop();
		}
	}
	protected abstract void doConnect(NetworkRequest request);
	
}
