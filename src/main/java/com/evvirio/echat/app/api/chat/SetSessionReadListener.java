/*
 * Receives the outcome code and message of marking a session read.
 */
package com.evvirio.echat.app.api.chat;

public interface SetSessionReadListener {
	void handleSetSessionMsgReadHttpQueryResult(int statusCode, String responseString);
}
