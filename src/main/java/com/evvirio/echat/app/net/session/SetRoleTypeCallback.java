/*
 * Receives the outcome of setting the current role as an error code and message.
 */
package com.evvirio.echat.app.net.session;

/**
 * 设置当前用户角色接口回调处理类
 * 
 */
public interface SetRoleTypeCallback {
	void handleLoginSetRoleTypeHttpQueryResult(int errorCode, String errorMessage);
}
