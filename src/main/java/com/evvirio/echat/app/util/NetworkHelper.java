/*
 * Answers connectivity questions from ConnectivityManager's active network and from the
 * airplane-mode setting; a missing connectivity service counts as no network.
 */
package com.evvirio.echat.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class NetworkHelper {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service and no active network both give null, which every caller reads as not
        // connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when airplane mode is on.
     */
    public static boolean isNetworkRestricted(Context context) {
        // From API 17 airplane mode lives in Settings.Global; older releases keep it in
        // Settings.System.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * The type name of the connected network, e.g. "WIFI" or "MOBILE"; "" when not connected.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // The type name is returned as the system gives it, without mapping.
        return info.getTypeName();
    }
}
