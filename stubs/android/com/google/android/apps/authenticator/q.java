// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// whose obfuscated names the app calls. This is the project's own stand-in, written from the app's call sites.
// q: the TOTP clock, the current time in milliseconds.
package com.google.android.apps.authenticator;

public class q {

    public long a() {
        return System.currentTimeMillis();
    }
}
