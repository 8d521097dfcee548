/*
 * Receives the outcome code and message of a promotion invite.
 */
package com.evvirio.echat.app.api.chat;

public interface PromoteInviteListener {
	void handleInviteRegisterHttpRequestResult(int statusCode, String responseString);
}
