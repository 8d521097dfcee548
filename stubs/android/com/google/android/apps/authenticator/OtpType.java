// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// that the app calls. This is the project's own stand-in, written from the app's call sites.
// OtpType: the kind of one-time password; only time-based (TOTP) is used.
package com.google.android.apps.authenticator;

public enum OtpType {
    /**
     * The library also defines HOTP; this stub has only TOTP.
     */
    TOTP
}
