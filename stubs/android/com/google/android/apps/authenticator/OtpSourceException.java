// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// that the app calls. This is the project's own stand-in, written from the app's call sites.
// OtpSourceException: the checked exception raised when a one-time password cannot be computed.
package com.google.android.apps.authenticator;

public class OtpSourceException extends Exception {

    /**
     * The library class also has a message-only constructor.
     */
    public OtpSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
