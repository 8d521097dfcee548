/*
 * Receives a group-name update's result code and message; no other data comes back.
 */
package com.evvirio.echat.app.api.chat;

/**
 * 修改聊天组的名称监听器。
 */
public interface ChatGroupUpdateListener {

    void handleUpdChatGroupHttpRequestResult(int resultCode, String errorMsg);

}
