// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// that the app calls. This is the project's own stand-in, written from the app's call sites.
// FileUtilities: file helper.
package com.google.android.apps.authenticator;

import java.io.File;

public class FileUtilities {

    /** Best effort chmod 700 of the directory: read, write and search for the owner only. */
    public static void restrictAccessToOwnerOnly(String dir) {
        File file = new File(dir);
        // Failures are ignored here; the Authenticator helper throws IOException when the
        // permission change fails.
        file.setReadable(false, false);
        file.setWritable(false, false);
        file.setExecutable(false, false);
        file.setReadable(true, true);
        file.setWritable(true, true);
        file.setExecutable(true, true);
    }
}
