/*
 * Receives the role-list outcome together with a role list that the listener never passes as null.
 */
package com.evvirio.echat.app.net.session;

import com.evvirio.echat.app.model.TextItem;

import java.util.List;

/**
 * 获取用户角色列表接口回调处理类
 * 
 */
public interface RoleListCallback {
	void handleGetUserRoleListResult(int errorCode, String errorMessage,
			List<TextItem> finalList);
}
