/*
 * Receives the outcome of a logout request as an error code and message.
 */
package com.evvirio.echat.app.net.session;

/**
 * 登出接口回调处理类
 * 
 */
public interface LogoutCallback {
	void handleLoginOutHttpQueryResult(int errorCode, String errorMessage);
}
