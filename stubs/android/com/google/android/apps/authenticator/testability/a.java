// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// whose obfuscated names the app calls. This is the project's own stand-in, written from the app's call sites.
// testability.a: holds the context and the one-time password provider for the screen that uses them.
package com.google.android.apps.authenticator.testability;

import android.content.Context;

import com.google.android.apps.authenticator.l;
import com.google.android.apps.authenticator.q;
import com.google.android.apps.authenticator.t;

public class a {

    private static Context context;
    private static l provider;

    public static synchronized void a(Context ctx) {
        context = ctx;
    }

    public static synchronized l c() {
        if (provider == null) {
            provider = new l(new t(), new q());
        }
        return provider;
    }

    /** Releases the context and the provider. */
    public static synchronized void g() {
        context = null;
        provider = null;
    }
}
