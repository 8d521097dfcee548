/*
 * Receives the other-role session list; the list is never null and is empty on transport or server
 * failure.
 */
package com.evvirio.echat.app.api.chat;

import com.evvirio.echat.app.model.UserRole;

import java.util.List;

public interface OtherRoleSessionListener {
    public void handleGetOtherRoleSessionListHttRequestResult(int resultCode, String resultMsg, List<UserRole> userRoles);
}
