// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// that the app calls. This is the project's own stand-in, written from the app's call sites.
// Utilities: time unit helper.
package com.google.android.apps.authenticator;

public class Utilities {

    /** Seconds to milliseconds. */
    public static long secondsToMillis(long seconds) {
        return seconds * 1000;
    }
}
