/*
 * Uploads a local file. It reads the whole file into memory on the calling thread, bundles the
 * bytes with client and account fields, and sends them through the inherited aQuery to the upload
 * endpoint. FileUploadCallback then delivers the result. The String overload only wraps the path
 * in a File.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;
import android.util.Log;

import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.account.ApiCrypto;
import com.evvirio.echat.app.http.TicketHttpClient;
import com.evvirio.echat.app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传文件。
 */
public class FileUploader extends TicketHttpClient {

    static final String TAG = FileUploader.class.getSimpleName();

    public FileUploader(Context context) {
        super(context);
    }

    /**
     * Returns a buffer sized from File.length, or null if opening or reading throws. The stream is
     * closed in every case, and errors from close are ignored.
     */
    private byte[] readFileBytes(File f) {
        byte[] b = new byte[(int) f.length()];
        InputStream fin = null;
        try {
            fin = new FileInputStream(f);
            fin.read(b);
        } catch (Exception e) {
            Log.e(TAG, "translate file to byte[] exception:", e);
            b = null;
        } finally {
            try {
                if (null != fin) {
                    fin.close();
                }
            } catch (Exception e) {
            }
        }
        return b;
    }

    public void uploadFile(FileUploadListener l, File file) {
        // A null listener, a null file or a file that does not exist makes the call return
        // silently, with no callback.
        if (null != l && null != file && file.exists()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("version", 1);
            params.put("osType", "android");
            params.put("ticket", Account.getSignedTicket(context));
            params.put("appVersion", AppUtils.getAppVersion(context));
            params.put("deviceId", ApiCrypto.getClientId(context));
            params.put("file", readFileBytes(file));
            // When readFileBytes returns null, the upload stops here and -1 is reported with an
            // empty URL straight to the listener, without any network call.
            if (params.get("file") == null) {
                // 文件读取失败，不上传
                l.handleUploadFileHttpRequestResult(-1, "读取文件失败", "");
                return;
            }
            String urlString = "http://m.appserver.example/api/file/upload";
            Log.d(TAG, "request url: [" + urlString + "]  by post");
            aQuery.ajax(urlString, params, JSONObject.class, new FileUploadCallback(this, l));
        }
    }

    public void uploadFile(FileUploadListener l, String filePath) {
        uploadFile(l, new File(filePath));
    }
}
