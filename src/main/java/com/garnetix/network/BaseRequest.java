/*
 * Base class for signed API requests. It adds the common app, locale, channel, device and version
 * parameters, wraps the caller's response in a retry layer, and shows a loading indicator around
 * each connection. Subclasses call setResponse, which only stores the real handler. The wrapper
 * installed on NetworkRequest then decides whether to reconnect once or deliver the result. On the
 * first connection, onConnectStart replaces all parameters with one signed value under key a.
 */
package com.garnetix.network;

import android.util.Log;

import com.garnetix.config.AppConfig;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;
import com.garnetix.network.Response.Result;
import com.garnetix.utils.GarnetixString;

public class BaseRequest extends NetworkRequest {

	protected static final String TAG = "movgarequest";
	protected String POST_DATA_KEY = "a";
	private Response realResponse;
	private boolean firstConnect = true;
	public AppConfig appConfig= new AppConfig();

	public BaseRequest() {
		super();
		addParam("app_id", GarnetixController.getInstance().appId);
		addParam("lang", GarnetixController.getInstance().locale);
		addParam("channel_id", GarnetixController.getInstance().channelId);
		addParam("udid", GarnetixController.getInstance().systemInfo.udid);
		addParam("app_version", GarnetixController.getInstance().systemInfo.app_version);
		addParam("sdk_version", GarnetixController.sdkVersion);
		// super.setResponse is needed because this class overrides setResponse to store only
		// realResponse, and the wrapper must be the handler NetworkRequest calls.
		super.setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				// 首次连接失败时重试一次，否则交给真正的回调
				if (needRetry(result) && firstConnect) {
					// Clearing firstConnect before reconnecting allows at most one retry. On the
					// retry, onConnectStart skips signing because the map already holds only the
					// signed value.
					firstConnect = false;
					setRequestAddress(fixHostAddress(requestAddress));
					connect();
				} else {
					
					Log.e("", "realResponse = " + realResponse);
					realResponse.onResponse(result);
				}
			}

		});
	}

	/**
	 * Retries only when the address contains the host string checked below and the code is 2, 4, 5
	 * or 6. Any other code or host goes straight to realResponse.
	 */
	private boolean needRetry(Result result) {
		boolean retry = false;
		if (requestAddress.indexOf("garnetix.com") != -1) {
			if (result.getCode() == 2
					|| result.getCode() == 4
					|| result.getCode() == 5
					|| result.getCode() == 6) {
				retry = true;
			}
		}
		return retry;
	}

	private String fixHostAddress(String requestAddress) {
		return requestAddress;
	}

	@Override
	public NetworkRequest setResponse(Response response) {
		this.realResponse = response;
		return this;
	}

	/**
	 * @param showProgressDialog
	 *            the showProgressDialog to set
	 */
	public void enableProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}

	protected String loadingString = GarnetixString.network_loading_loading;

	protected boolean showProgressDialog = true;

	public NetworkRequest setLoadingString(String value) {
		this.loadingString = value;
		return this;
	}

	public boolean isShowProgressDialog() {
		return showProgressDialog;
	}

	public String getLoadingString() {
		return loadingString;
	}

	@Override
	protected void onConnectStart() {
		super.onConnectStart();
		if (showProgressDialog) {
			GarnetixController.getInstance().showLoading(loadingString);
		}

		// UserSession.buildSignedParams turns the address and raw parameters into one string, and
		// the map is then cleared so only that string is posted under POST_DATA_KEY.
		if (firstConnect) {
			String signData = UserSession.buildSignedParams(
					getRequestAddress(), paramMap);
			paramMap.clear();
			paramMap.put(POST_DATA_KEY, signData);
		}
	}

	@Override
	protected void onConnectStop() {
		super.onConnectStop();
		// Hides the indicator only when this request was set to show it, mirroring onConnectStart.
		if (showProgressDialog) {
			GarnetixController.getInstance().hideProgressWhenReady();
		}
	}

}
