package com.evvirio.echat.app.a.c.favour;

/**
 * Callback that takes a status code, the message and the new feed id (0 when there is none).
 */
public interface TextMessageListener {


    void textMessage(int statusCode,String message,int feedId);

}
