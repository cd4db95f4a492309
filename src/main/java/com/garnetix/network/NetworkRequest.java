/*
 * A chainable request. The setters fill the address, params, method and callback, and connect()
 * hands the request to a network client. That client drives the volatile flags through
 * onConnectStart and onConnectStop, while interrupt() only marks the result to be dropped. Run
 * once, the flags go from processing true to processing false and finished true, and reset() must
 * run before the same instance is sent again.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求的实体类。<br>
 * 可以设置URL地址、参数、HTTP方法和响应。
 */
public class NetworkRequest {
	/**
	 * The fields are protected so the network client can read and update them directly.
	 */
	protected String requestAddress;
	protected Response response;
	/**
	 * The flags are volatile because the client thread writes them and other threads read them.
	 */
	protected volatile boolean interrupted = false;
	protected volatile boolean finished = false;//每次请求都要初始化
	protected volatile boolean processing = false;
	
	/**
	 * This is a HashMap, so parameters are encoded in unspecified order, and adding the same key
	 * again replaces the old value.
	 */
	protected Map<String, String> paramMap;
	/**
	 * Stored as given, with no check. "POST" from the constructor is the only default.
	 */
	protected String requestMethod;
	
	/**
	 * Requests default to POST. The sender may switch a failing request to GET.
	 */
	public NetworkRequest() {
		this.requestMethod = "POST";
		this.paramMap = new HashMap<String, String>();
	}

	/**
	 * 执行网络请求。<br>
	 * 这个方法告知了网络客户端进行网络请求。是主动请求。（而不是监听请求）
	 */
	public void connect() {
		// Hands this request to the client returned by createNetworkClient(). Whether it runs
		// synchronously depends on that client's mode.
		GarnetixController.createNetworkClient().connect(this);
	}

	/**
	 * 修改请求地址。<br>
	 *
	 * @param address 请求地址。
	 * @return 返回请求的实体本身。
	 */
	public NetworkRequest setRequestAddress(String address) {
		requestAddress = address;
		return this;
	}

	/**
	 * 添加一个请求参数键值对。<br>
	 * 它会在POST请求时作为POST数据。<br>
	 * 它在GET请求时，在url后会出现。
	 *
	 * @param key 参数的键。
	 * @param value 参数的值。
	 * @return 返回请求的实体本身。
	 */
	public NetworkRequest addParam(String key, String value) {
		// HashMap accepts a null key or value. A repeat such as ("a","1") then ("a","2") leaves
		// a=2.
		paramMap.put(key, value);
		return this;
	}

	/**
	 * 修改请求的响应。<br>
	 *
	 * @param response 请求的响应。
	 * @return 返回请求的实体本身。
	 */
	public NetworkRequest setResponse(Response response) {
		this.response = response;
		return this;
	}
	
	/**
	 * 修改请求时的HTTP方法。<br>
	 *
	 * @param method POST或GET。
	 * @return 返回请求的实体本身。
	 */
	public NetworkRequest setRequestMethod(String method) {
		// Any string is accepted, with no check for POST or GET.
		requestMethod = method;
		return this;
	}

	/**
	 * 是否被中断过。<br>
	 *
	 * @return 如果请求被中断过，则返回<b>true</b>，否则返回<b>false</b>。
	 */
	public boolean isInterrupted() {
		// Stays true until reset() clears it.
		return interrupted;
	}
	
	/**
	 * 请求是否完成。<br>
	 *
	 * @return 如果请求完成了，则返回<b>true</b>，否则返回<b>false</b>。
	 */
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * 请求是否正在进行。<br>
	 *
	 * @return 如果请求正在进行，则返回<b>true</b>，否则返回<b>false</b>。
	 */
	public boolean isProcessing() {
		return processing;
	}
	
	/**
	 * 获取请求的HTTP方法。<br>
	 *
	 * @return 方法。
	 */
	public String getRequestMethod() {
		return requestMethod;
	}

	/**
	 * 获取请求地址。<br>
	 *
	 * @return 请求的地址。
	 */
	public String getRequestAddress() {
		return requestAddress;
	}

	/**
	 * 获取参数。<br>
	 *
	 * @return 表单数据。
	 */
	public Map<String, String> getParamMap() {
		// The live map, not a copy: changes made through it alter what will be sent.
		return paramMap;
	}

	/**
	 * 获取请求的响应。<br>
	 *
	 * @return 响应。
	 */
	public Response getResponse() {
		return response;
	}

	/**
	 * 重置请求的状态。<br>
	 */
	public void reset() {
		// Clears all state so an instance can be sent again. Without this, finished stays true.
		interrupted = false;
		finished = false;
		processing = false;
	}
	
	/**
	 * 中断请求，不接受对请求对应响应的回调。<br>
	 */
	public void interrupt() {
		// Only suppresses delivery of the result. The network call itself still runs.
		interrupted = true;
	}
	
	/**
	 * 通知请求开始执行。<br>
	 */
	protected void onConnectStart() {
		// Only processing is set here. If reset() was skipped, finished may still be true from the
		// last run.
		this.processing = true;
	}
	
	/**
	 * 通知请求执行结束。<br>
	 */
	protected void onConnectStop() {
		// processing is cleared before finished is set. With volatile writes, a reader that sees
		// finished as true also sees processing as false.
		this.processing = false;
		this.finished = true;
	}
}
