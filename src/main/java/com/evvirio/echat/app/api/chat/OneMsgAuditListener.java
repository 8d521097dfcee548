/*
 * Receives a single-message audit result as a code and a message only.
 */
package com.evvirio.echat.app.api.chat;

/**
 * 审核1条消息监听器。
 */
public interface OneMsgAuditListener {

    void handleAuditOneMsgHttpRequestResult(int resultCode, String errorMsg);

}
