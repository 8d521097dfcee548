/*
 * Receives the outcome code and message of a group removal.
 */
package com.evvirio.echat.app.api.chat;

public interface ChatGroupRemoveListener {
	void handleRemoveFromChatGroupResult(int statusCode, String responseString);
}
