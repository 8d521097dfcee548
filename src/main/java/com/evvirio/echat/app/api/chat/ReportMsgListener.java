/*
 * Receives the outcome code and message of a message report.
 */
package com.evvirio.echat.app.api.chat;

public interface ReportMsgListener {
	void handleReportOneMsgHttpRequestResult(int statusCode, String responseString);
}
