/*
 * Reads the app's own version name and code from the package manager, returning "" or 0 instead of
 * throwing, and holds the permission name used for the app's broadcasts.
 */
package com.evvirio.echat.app.util;

import android.content.Context;
import android.util.Log;

public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    /** The app's own broadcasts are sent and received with this signature permission only. */
    public static final String BROADCAST_PERMISSION = "com.evvirio.echat.app.permission.APP_BROADCAST";

    /**
     * The manifest's versionName, or "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A manifest without versionName gives null here, which is turned into "" just like a
            // failure.
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            Log.e(TAG, "get versionName exception: ", e);
        }
        return "";
    }

    /**
     * The manifest's versionCode, or 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e(TAG, "get versionCode exception: ", e);
        }
        return 0;
    }

    /**
     * Gives exactly what getAppVersion gives, including "" on failure.
     */
    public static String getVersionName(Context context) {
        return getAppVersion(context);
    }
}
