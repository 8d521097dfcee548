package com.evvirio.echat.app.account;

import android.content.Context;
import android.util.Log;

import com.evvirio.echat.app.util.GlobalSettings;
import com.evvirio.echat.app.util.AppUtils;
import com.evvirio.echat.app.util.DeviceInfo;
import com.evvirio.echat.app.util.crypto.des.DesUtil;

public class ApiCrypto {

    private static final String logTag;
    static {
        logTag = ApiCrypto.class.getSimpleName();
    }

    public static String getApiDesKey(final Context context) {
        return GlobalSettings.getString2(context, "api_des_key", "");
    }

    public static String encrypt(final Context context, final String content) {
        final String apiDesKey = getApiDesKey(context);
        String result = "";
        try {
            result = DesUtil.encrypt(apiDesKey, content);
        } catch (Exception e) {
            Log.e(ApiCrypto.logTag, "des encrypt exception: ", e);
        }
        return result;
    }

    public static void saveApiDesKey(final Context context, final String apiDesKey, final long apiSequence) {
        GlobalSettings.setString(context, "api_des_key", apiDesKey);
        GlobalSettings.setLong(context, "api_sequence", apiSequence);
    }

    public static long nextSequence(final Context context) {
        final long current = GlobalSettings.getLong2(context, "api_sequence", 0L);
        final long next = current + 1L;
        GlobalSettings.setLong(context, "api_sequence", next);
        Log.d(ApiCrypto.logTag, "sequence:" + next);
        return next;
    }

    public static String decrypt(final Context context, final String content) {
        final String apiDesKey = getApiDesKey(context);
        String result = "";
        try {
            result = DesUtil.decrypt(apiDesKey, content);
        } catch (Exception e) {
            Log.e(ApiCrypto.logTag, "des decrypt[" + content + "] exception: ", e);
        }
        return result;
    }

    public static String encryptSequence(final Context context) {
        final long nextSequence = nextSequence(context);
        return encrypt(context, "" + nextSequence);
    }

    public static String getClientId(final Context context) {
        if (context == null) {
            return "";
        }
        return new StringBuilder(String.valueOf(DeviceInfo.getDeviceId(context))).append("_").append(AppUtils.getAppVersion(context)).toString();
    }

}
