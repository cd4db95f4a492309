/*
 * Sends an error report. The constructor builds a plain NetworkRequest to the error-report
 * endpoint whose only parameter, a, is the signed form of the given map from buildRequestData, and
 * send hands it to a newly created network client.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.UserSession;

import java.util.Map;

/**
 * 异常报告数据发送
 * 
 */
public final class ErrorReportPingback extends ParamBuilder {
	private String signedParams;
	private String reportUrl;
	private NetworkRequest request ;

	public ErrorReportPingback(Map<String, String> errorParam) {
		request = new NetworkRequest();
		reportUrl = UserSession.getBaseUrl() + "/api/pingback/error_report";
		request.setRequestAddress(reportUrl);
		signedParams = buildRequestData(reportUrl, errorParam, false);
		request.addParam("a", signedParams);
	}
	
	public final void send() {
		GarnetixController.createNetworkClient().connect(request);
	}
}
