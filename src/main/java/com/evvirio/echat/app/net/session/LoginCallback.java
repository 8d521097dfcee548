/*
 * Receives the outcome of a login request as an error code and message.
 */
package com.evvirio.echat.app.net.session;

/**
 * 登录接口回调处理类
 * 
 */
public interface LoginCallback {
	void handleLoginHttpQueryResult(int errorCode, String errorMessage);
}
