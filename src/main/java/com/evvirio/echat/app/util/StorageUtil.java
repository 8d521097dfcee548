/*
 * Builds the path of an "echat" folder under the external storage root and tries to create it.
 * Failures are only logged, so the path is returned whether or not the folder exists.
 */
package com.evvirio.echat.app.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class StorageUtil {

    public static final String TAG = StorageUtil.class.getSimpleName();

    public static String getEchatDir() {
        String dir = Environment.getExternalStorageDirectory().getPath() + "/echat";
        try {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception exception) {
            Log.e(TAG, "mkdir: " + dir + " exception: ", exception);
        }
        return dir;
    }
}
