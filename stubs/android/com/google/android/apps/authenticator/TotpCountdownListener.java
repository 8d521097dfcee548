// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// that the app calls. This is the project's own stand-in, written from the app's call sites.
// TotpCountdownListener: listener of the TOTP countdown task TotpCountdownTask; both calls arrive on the main thread.
package com.google.android.apps.authenticator;

public interface TotpCountdownListener {

    void onTotpCountdown(long millisRemaining);

    void onTotpCounterValueChanged();
}
