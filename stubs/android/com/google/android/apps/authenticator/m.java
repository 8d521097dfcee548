// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// whose obfuscated names the app calls. This is the project's own stand-in, written from the app's call sites.
// m: the checked exception raised when a one-time password cannot be computed.
package com.google.android.apps.authenticator;

public class m extends Exception {

    public m(String message, Throwable cause) {
        super(message, cause);
    }
}
