/*
 * Receives the outcome of a communication-key initialization request as an error code and message.
 */
package com.evvirio.echat.app.net.keyinit;

/**
 * 初始化通信密钥回调处理类
 * 
 */
public interface InitKeyCallback {
	void handleInitKeyHttpQueryResult(int errorCode, String errorMessage);
}
