/*
 * Receives an upload's code, message and file URL, which is empty unless the server returned one.
 */
package com.evvirio.echat.app.api.chat;

/**
 * 上传文件监听器。
 */
public interface FileUploadListener {

    void handleUploadFileHttpRequestResult(int resultCode, String errorMsg, String fileUrl);

}
