// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// whose obfuscated names the app calls. This is the project's own stand-in, written from the app's call sites.
// t: the TOTP counter, which turns a time into the number of 30-second steps since the epoch.
package com.google.android.apps.authenticator;

public class t {

    private static final long STEP_SECONDS = 30;

    /** The time step in seconds. */
    public long a() {
        return STEP_SECONDS;
    }

    /** The counter value at the given time in milliseconds. */
    public long b(long timeMillis) {
        return Math.floorDiv(timeMillis, u.b(STEP_SECONDS));
    }
}
