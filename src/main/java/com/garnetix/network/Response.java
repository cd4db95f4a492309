package com.garnetix.network;

import org.json.JSONObject;

/**
 * 请求的响应回调。<br>
 * 网络客户端把结果码和服务器返回的data交给onResponse。
 */
public interface Response {
	void onResponse(Result result);

	/**
	 * The fields are final, but the JSONObject itself stays mutable, so its contents can still
	 * change.
	 */
	class Result {
		private final int code;
		private final JSONObject data;

		public Result(int code, JSONObject data) {
			this.code = code;
			this.data = data;
		}

		public int getCode() {
			return code;
		}

		public JSONObject getData() {
			return data;
		}
	}
}
