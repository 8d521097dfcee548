/*
 * Declares the callback that receives the outcome code and message of a comment removal.
 */
package com.evvirio.echat.app.a.c.favour;

public interface RemoveCommentCallback {
    /**
     * 删除评论回调
     */
    public void handleRemoveCommentResult(int resultCode, String resultMsg);
}
