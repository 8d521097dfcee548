/*
 * Callback from ChildContactsHandler, which always passes a non-null, possibly empty list.
 */
package com.evvirio.echat.app.a.c.contacts;

import com.evvirio.echat.app.model.ChatType;

import java.util.List;

public interface ChildContactsListener {
    void handleChildContactsListResult(int statusCode, String statusReason, List<ChatType> dataList);
}
