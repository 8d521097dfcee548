// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// that the app calls. This is the project's own stand-in, written from the app's call sites.
// testability.DependencyInjector: holds the context and the one-time password provider for the screen that uses them.
package com.google.android.apps.authenticator.testability;

import android.content.Context;

import com.google.android.apps.authenticator.OtpProvider;
import com.google.android.apps.authenticator.TotpClock;
import com.google.android.apps.authenticator.TotpCounter;

public class DependencyInjector {

    private static Context context;
    private static OtpProvider provider;

    public static synchronized void setContext(Context ctx) {
        context = ctx;
    }

    public static synchronized OtpProvider getOtpProvider() {
        if (provider == null) {
            provider = new OtpProvider(new TotpCounter(), new TotpClock());
        }
        return provider;
    }

    /** Releases the context and the provider. */
    public static synchronized void close() {
        context = null;
        provider = null;
    }
}
