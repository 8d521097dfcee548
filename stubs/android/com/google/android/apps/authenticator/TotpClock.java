// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// that the app calls. This is the project's own stand-in, written from the app's call sites.
// TotpClock: the TOTP clock, the current time in milliseconds.
package com.google.android.apps.authenticator;

public class TotpClock {

    public long currentTimeMillis() {
        // No time correction is applied, unlike the library's clock.
        return System.currentTimeMillis();
    }
}
