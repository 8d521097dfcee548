/*
 * Receives the tools list with its result code and message; from ToolsListCallback the list is
 * never null.
 */
package com.evvirio.echat.app.api.misc;

import com.evvirio.echat.app.model.Contact;

import java.util.List;

public interface ToolsListListener {
    public void handleToolsListResult(int resultCode, String resultMsg, List<Contact> toolList);
}
