package com.evvirio.echat.app.util.common;

import java.util.ArrayList;
import java.util.List;

import com.evvirio.echat.app.model.ChatType;

/**
 * 会话状态（全局变量）
 */
public class SessionState {

    // 当前账号对应的聊天会话列表
    public static final List<ChatType> sessions = new ArrayList<ChatType>(0);

    // 当前聊天会话的key，默认为""
    public static String currentKey = "";
}
