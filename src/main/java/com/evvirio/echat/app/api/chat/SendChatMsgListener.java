/*
 * Receives a send outcome: code, message and the server's message id.
 */
package com.evvirio.echat.app.api.chat;

public interface SendChatMsgListener {
	void handleSendChatMsgHttpQueryResult(int statusCode, String responseString, long msgId);
}
