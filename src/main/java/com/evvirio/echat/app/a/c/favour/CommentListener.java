/*
 * Receives the outcome of a comment request as a status code and message.
 */
package com.evvirio.echat.app.a.c.favour;

public interface CommentListener {
    void sendcomment(int statusCode, String error);
}
