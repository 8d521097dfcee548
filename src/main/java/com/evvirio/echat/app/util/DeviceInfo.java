/*
 * Reads two device identifiers: the Settings ANDROID_ID, and the telephony device id, whose read
 * is guarded so a missing permission or service yields "".
 */
package com.evvirio.echat.app.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceInfo {

    private static final String TAG = DeviceInfo.class.getSimpleName();

    /**
     * ANDROID_ID: it stays the same across runs, so it can be part of the client id.
     */
    public static String getDeviceId(Context context) {
        // The value is returned as Settings gives it, without the null-to-"" conversion that
        // getImei does.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The telephony device id, or "" when it is not available or not permitted.
     */
    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Log.e(TAG, "get imei exception: ", e);
        }
        return "";
    }
}
