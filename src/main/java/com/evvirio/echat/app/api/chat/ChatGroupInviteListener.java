/*
 * Receives the outcome code and message of a chat-group invite.
 */
package com.evvirio.echat.app.api.chat;

public interface ChatGroupInviteListener {
	void handleInviteToChatGroupResult(int statusCode, String responseString);
}
