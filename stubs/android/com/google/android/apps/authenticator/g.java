// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// whose obfuscated names the app calls. This is the project's own stand-in, written from the app's call sites.
// g: file helper.
package com.google.android.apps.authenticator;

import java.io.File;

public class g {

    /** Best effort chmod 700 of the directory: read, write and search for the owner only. */
    public static void a(String dir) {
        File file = new File(dir);
        file.setReadable(false, false);
        file.setWritable(false, false);
        file.setExecutable(false, false);
        file.setReadable(true, true);
        file.setWritable(true, true);
        file.setExecutable(true, true);
    }
}
