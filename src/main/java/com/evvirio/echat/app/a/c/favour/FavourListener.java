/*
 * Receives the outcome of a favour request as a status code and message.
 */
package com.evvirio.echat.app.a.c.favour;

public interface FavourListener {
    void sendFavour(int statusCode, String error);
}
