/*
 * Receives a push-message detail outcome: code, message and the filled ChatRecord.
 */
package com.evvirio.echat.app.api.chat;

import com.evvirio.echat.app.model.ChatRecord;

public interface PushMessageDetailListener {
	void handlePushMessageDetailResult(int statusCode, String responseString, ChatRecord chatRecord);
}
