/*
 * Prepares an install-referrer report as a NetworkRequest whose single parameter a is the signed
 * form of the given map. The request is exposed as a public field, and nothing in this class sends
 * it.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.UserSession;

import java.util.Map;

public final class InstallReferrerPingback extends ParamBuilder {
	private String signedParams;
	private String referrerUrl;
	public NetworkRequest request ;

	public InstallReferrerPingback(Map<String, String> referrerParam) {
		request = new NetworkRequest();
		referrerUrl = UserSession.getBaseUrl() + "/api/pingback/install_referrer";
		request.setRequestAddress(referrerUrl);
		signedParams = buildRequestData(referrerUrl, referrerParam, false);
		request.addParam("a", signedParams);
	}

	
}
