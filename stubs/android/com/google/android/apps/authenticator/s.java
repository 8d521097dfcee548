// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// whose obfuscated names the app calls. This is the project's own stand-in, written from the app's call sites.
// s: listener of the TOTP countdown task r; both calls arrive on the main thread.
package com.google.android.apps.authenticator;

public interface s {

    void onTotpCountdown(long millisRemaining);

    void onTotpCounterValueChanged();
}
