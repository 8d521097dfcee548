package com.evvirio.echat.app.a.c.favour;

/**
 * Callback that takes a status code, the text content and a type.
 */
public interface TextMessageListener {


    void textMessage(int statusCode,String content,int type);

}
