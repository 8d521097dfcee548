/*
 * Small string helpers: emptiness checks that treat null as empty, and date formatting to the
 * minute.
 */
package com.evvirio.echat.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String text) {
        // Whitespace counts as content: " " is not empty.
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * "yyyy-MM-dd HH:mm" in the device's zone; a null date gives "".
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat is made per call, since one instance must not be shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * Epoch milliseconds in the formatDate pattern.
     */
    public static String formatTime(long millis) {
        return formatDate(new Date(millis));
    }
}
