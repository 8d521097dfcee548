/*
 * Turns epoch milliseconds into a Date and records the last server time handed to setServerTime.
 */
package com.evvirio.echat.app.util;

import java.util.Date;

public class NumberUtil {

    // The last time the server reported, in epoch milliseconds.
    private static long serverTime = 0L;

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    public static void setServerTime(long time) {
        serverTime = time;
    }
}
