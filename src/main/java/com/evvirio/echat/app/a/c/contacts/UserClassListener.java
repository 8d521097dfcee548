/*
 * Callback from UserClassHandler, which always passes a non-null, possibly empty list of
 * ExtraInfo.
 */
package com.evvirio.echat.app.a.c.contacts;

import com.evvirio.echat.app.model.ExtraInfo;

import java.util.List;

public interface UserClassListener {
    void handleGetUserClassListResult(int statusCode, String statusReason, List<ExtraInfo> dataList);
}
