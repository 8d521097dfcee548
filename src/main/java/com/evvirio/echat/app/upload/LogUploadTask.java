/*
 * Uploads log entries stored in LogTable to a remote endpoint from AsyncTask's background thread.
 * doInBackground calls uploadLogs, which returns early when there is no context or no network.
 * Otherwise it runs uploadPendingLogs, which reads entries in pages of 10 and posts each one
 * through sendEntry. An entry is deleted when its upload succeeds, and its upload count is
 * incremented when it fails. The task's result is always null.
 */
package com.evvirio.echat.app.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.evvirio.echat.app.util.GlobalSettings;
import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.account.ApiCrypto;
import com.evvirio.echat.app.util.db.LogTable;
import com.evvirio.echat.app.model.LogEntry;
import com.evvirio.echat.app.util.AppUtils;
import com.evvirio.echat.app.util.DeviceInfo;
import com.evvirio.echat.app.util.NetworkHelper;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.http.BlockingHttpClient;
import com.evvirio.echat.app.util.http.HttpResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LogUploadTask extends AsyncTask<String, Void, String> {
    private static final String TAG = LogUploadTask.class.getSimpleName();

    private Context context = null;

    public LogUploadTask(Context ctx) {
        this.context = ctx;
    }

    /**
     * Returns null when there is no context, which the caller counts as a failed upload. Each
     * request repeats the device and app details alongside one entry's content. The screen size
     * comes from stored settings and reads "0x0" when neither value was saved.
     */
    private HttpResult sendEntry(LogEntry entry) {
        if (this.context == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>(0);
        params.put("version", String.valueOf(1));
        params.put("osType", "android");
        params.put("ticket", Account.getSignedTicket(this.context));
        params.put("deviceId", ApiCrypto.getClientId(this.context));
        params.put("imei", DeviceInfo.getImei(this.context));
        params.put("phoneModel", android.os.Build.MODEL);
        params.put("network", NetworkHelper.getNetworkType(this.context));
        params.put("screenResolution",
                GlobalSettings.getInt(this.context, "screen_width_pixels", 0) +
                        "x" +
                        GlobalSettings.getInt(this.context, "screen_height_pixels", 0));
        params.put("osVersion", android.os.Build.VERSION.RELEASE);
        params.put("appVersion", AppUtils.getAppVersion(this.context));
        params.put("logContent", entry.getContent());
        return BlockingHttpClient.post(this.context, "https://m.edu-service.example/api/log/sendLog", params);
    }

    private void uploadPendingLogs() {
        // Page cursor passed to queryLogs; it starts at 0 and is raised to the highest entry id
        // seen in each page.
        long lastId = 0L;
        while (true) {
            List<LogEntry> list =
                    LogTable.queryLogs(lastId,
                            10);
            if (list == null || list.isEmpty()) {
                // no more pending logs for uploading
                break;
            }
            for (LogEntry entry : list) {
                if (entry == null) {
                    continue;
                }
                if (entry.getId() > lastId) {
                    lastId = entry.getId(); // move next page
                }
                // The network is checked before every entry, so a connection lost mid-run ends the
                // whole upload at once. Entries not yet reached stay in the table, neither deleted
                // nor counted.
                if (StringUtils.isEmpty(NetworkHelper.getNetworkType(this.context))) {
                    // network must be available and connected
                    return;
                }
                HttpResult result = this.sendEntry(entry);
                boolean ok = false;
                // Success needs both an HTTP success and a JSON resultCode of 0. A missing
                // resultCode reads as -1, and a body that fails to parse leaves ok false, so both
                // count as failures.
                if (result != null && result.isSuccess()) {
                    try {
                        int errCode =
                                new JSONObject(result.getResponse()).optInt("resultCode", -1);
                        ok = (errCode == 0);
                    } catch (Exception ex) {
                        Log.e(TAG, "parse json[" + result.getResponse() + "] error: ", ex);
                    }
                }
                if (ok) {
                    LogTable.deleteLog(entry.getId());
                } else {
                    LogTable.increaseUploadCount(entry.getId());
                }
            }
            // A short page means there are no more entries. A full page of 10 triggers another
            // query even if that one comes back empty, and the empty check above then ends the
            // loop.
            if (list.size() < 10) {
                // this is the last page
                break;
            }
        }
    }

    protected String uploadLogs(String... params) {
        Log.i(TAG, "----- begin upload logs -----");
        if (this.context != null) {
            // Checked once up front so that no query runs while offline; uploadPendingLogs repeats
            // the check for each entry.
            if (StringUtils.isEmpty(NetworkHelper.getNetworkType(this.context))) {
                // network must be available and connected
                Log.i(TAG, "----- end upload logs: network is invalid -----");
                return null;
            }
        } else {
            return null;
        }
        this.uploadPendingLogs();
        Log.i(TAG, "----- end upload logs -----");
        return null;
    }

    @Override
    protected String doInBackground(String... params) {
        return this.uploadLogs(params);
    }
}
