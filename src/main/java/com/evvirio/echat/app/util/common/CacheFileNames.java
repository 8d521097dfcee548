/*
 * Builds cache file names that embed the user id, and for a single session's messages also the
 * session id, so each account's cached data sits in separate files. For user 7 and session 3,
 * oneSessionMsgListFile gives "one_session_msg_list_u7_session3.cache".
 */
package com.evvirio.echat.app.util.common;

/**
 * 所有缓存文件的文件名规则
 */
public class CacheFileNames {

    /**
     * 当前用户会话列表文件
     */
    public static final String chatSessionListFile(int userId){
        return "chat_session_list_u" + userId + ".cache";
    }

    public static final String oneSessionMsgListFile(int userId, int sessionId){
        return "one_session_msg_list_u" + userId + "_session" + sessionId + ".cache";
    }

    public static final String auditMsgListFile(int userId){
        return "audit_msg_list_u" + userId + ".cache";
    }

    public static final String otherRoleMsgListFile(int userId){
        return "other_role_msg_list_list_u" + userId + ".cache";
    }

    public static final String contactsListFile(int userId){
        return "contacts_list_u" + userId + ".cache";
    }

    public static final String toolsListFile(int userId){
        return "tools_list_u" + userId + ".cache";
    }

    public static final String userInfoFile(int userId){
        return "userinfo_u" + userId + ".cache";
    }

}
