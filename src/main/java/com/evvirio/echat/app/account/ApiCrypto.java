/*
 * Wraps DES encryption with a key kept in preferences and keeps a persisted request sequence that
 * grows by one per call. saveApiDesKey sets both together. encrypt and decrypt read the key on
 * every call, so a newly saved key takes effect at once.
 */
package com.evvirio.echat.app.account;

import android.content.Context;
import android.util.Log;

import com.evvirio.echat.app.util.GlobalSettings;
import com.evvirio.echat.app.util.AppUtils;
import com.evvirio.echat.app.util.DeviceInfo;
import com.evvirio.echat.app.util.crypto.des.DesUtil;

public class ApiCrypto {

    private static final String TAG = ApiCrypto.class.getSimpleName();

    public static String getApiDesKey(final Context context) {
        return GlobalSettings.getString(context, "api_des_key", "");
    }

    public static String encrypt(final Context context, final String content) {
        final String apiDesKey = getApiDesKey(context);
        String result = "";
        // Any exception is logged and yields an empty string instead, so callers must treat "" as
        // failure; decrypt behaves the same way.
        try {
            result = DesUtil.encrypt(apiDesKey, content);
        } catch (Exception e) {
            Log.e(TAG, "des encrypt exception: ", e);
        }
        return result;
    }

    public static void saveApiDesKey(final Context context, final String apiDesKey, final long apiSequence) {
        GlobalSettings.setString(context, "api_des_key", apiDesKey);
        // Seeds the counter: the next nextSequence call returns apiSequence + 1.
        GlobalSettings.setLong(context, "api_sequence", apiSequence);
    }

    public static long nextSequence(final Context context) {
        // Starts at 0 when nothing is stored, so the first call returns 1. The new value is
        // written back before it is returned.
        final long current = GlobalSettings.getLong(context, "api_sequence", 0L);
        final long next = current + 1L;
        GlobalSettings.setLong(context, "api_sequence", next);
        Log.d(TAG, "sequence:" + next);
        return next;
    }

    public static String decrypt(final Context context, final String content) {
        final String apiDesKey = getApiDesKey(context);
        String result = "";
        try {
            result = DesUtil.decrypt(apiDesKey, content);
        } catch (Exception e) {
            Log.e(TAG, "des decrypt[" + content + "] exception: ", e);
        }
        return result;
    }

    public static String encryptSequence(final Context context) {
        return encrypt(context, "" + nextSequence(context));
    }

    public static String getClientId(final Context context) {
        if (context == null) {
            return "";
        }
        // Device id and app version joined by an underscore; empty for a null context.
        return DeviceInfo.getDeviceId(context) + "_" + AppUtils.getAppVersion(context);
    }

}
