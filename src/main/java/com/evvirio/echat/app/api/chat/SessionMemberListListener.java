/*
 * Receives a session's members as ChatType entries, with code and message.
 */
package com.evvirio.echat.app.api.chat;

import com.evvirio.echat.app.model.ChatType;

import java.util.List;

public interface SessionMemberListListener {
	void handleGetSessionMemberListResult(int statusCode, String responseString, List<ChatType> chatTypes);
}
