// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// whose obfuscated names the app calls. This is the project's own stand-in, written from the app's call sites.
// u: time unit helper.
package com.google.android.apps.authenticator;

public class u {

    /** Seconds to milliseconds. */
    public static long b(long seconds) {
        return seconds * 1000;
    }
}
