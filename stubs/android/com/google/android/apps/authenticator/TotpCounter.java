// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// that the app calls. This is the project's own stand-in, written from the app's call sites.
// TotpCounter: the TOTP counter, which turns a time into the number of 30-second steps since the epoch.
package com.google.android.apps.authenticator;

public class TotpCounter {

    private static final long STEP_SECONDS = 30;

    /** The time step in seconds. */
    public long getTimeStep() {
        return STEP_SECONDS;
    }

    /** The counter value at the given time in milliseconds. */
    public long getValueAtTime(long timeMillis) {
        // Takes milliseconds, whereas the library's getValueAtTime takes seconds.
        return Math.floorDiv(timeMillis, Utilities.secondsToMillis(STEP_SECONDS));
    }
}
