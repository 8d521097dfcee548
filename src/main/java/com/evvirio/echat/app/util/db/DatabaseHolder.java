/*
 * Creates the chat-message and log database helpers once, on first use of this class, from
 * ChatApplication.getContext(). LogTable also uses logDb as its lock.
 */
package com.evvirio.echat.app.util.db;

import com.evvirio.echat.app.application.ChatApplication;
import com.evvirio.echat.app.db.ChatMsgDbHelper;
import com.evvirio.echat.app.db.LogDbHelper;

/**
 * db管理类持有者
 */
public class DatabaseHolder {
    public static final ChatMsgDbHelper chatDb = new ChatMsgDbHelper(ChatApplication.getContext());
    public static final LogDbHelper logDb = new LogDbHelper(ChatApplication.getContext());
}
