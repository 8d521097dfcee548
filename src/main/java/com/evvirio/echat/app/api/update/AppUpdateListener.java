/*
 * Receives an update-check result as a code and message plus the six update fields unpacked by
 * AppUpdateCallback, which holds defaults when the check fails.
 */
package com.evvirio.echat.app.api.update;

public interface AppUpdateListener {
    public void handleChkAppUpdateHttpRequestResult(int resultCode, String resultMsg,
                                                    int updateFlag, String updateTitle,
                                                    String updateContent, int newVersionCode,
                                                    String newVersionName, String downloadUrl);
}
