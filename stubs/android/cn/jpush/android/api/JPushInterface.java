// Stand-in for the JPush Android client SDK (cn.jpush.android.api.JPushInterface), an outside library that no
// package registry serves for Android; this is the project's own stand-in, not the SDK.
// It talks to the test backend (stubs/server) in place of the JPush push connection: while an alias is set it polls
// GET http://push.stub.example/stub/push/fetch?alias=<alias> about every 500 ms and expects
// {"data":[{"pushId":..,"message":"<text>"}, ...]}; each message is broadcast to the app as the SDK's
// custom-message broadcast (ACTION_MESSAGE_RECEIVED, EXTRA_MESSAGE) on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String FETCH_URL = "http://push.stub.example/stub/push/fetch?alias=";
    private static final long POLL_MILLIS = 500;

    /** The thread polling for the current alias; a thread that is no longer this one stops. */
    private static volatile Thread poller;

    /**
     * Stores the alias (null or "" clears it), restarts polling for it and answers code 0 through the callback
     * on the main thread.
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (JPushInterface.class) {
            Thread old = poller;
            poller = null;
            if (old != null) {
                old.interrupt();
            }
            if (alias != null && alias.length() > 0) {
                Thread thread = new Thread(() -> poll(app, alias), "jpush-stand-in-poll");
                thread.setDaemon(true);
                poller = thread;
                thread.start();
            }
        }
        if (callback != null) {
            // Always reports code 0 without asking any server, where the SDK reports the result of
            // its server request, including nonzero error codes when setting the alias fails.
            new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, null));
        }
    }

    /**
     * Empty, like onResume below; in the SDK this pair records activity sessions for its usage
     * statistics.
     */
    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    private static void poll(final Context context, String alias) {
        Handler main = new Handler(Looper.getMainLooper());
        final String packageName = context.getPackageName();
        while (poller == Thread.currentThread()) {
            try {
                JSONArray items = fetch(alias);
                for (int i = 0; items != null && i < items.length(); i++) {
                    final String message = items.getJSONObject(i).optString("message", null);
                    if (message == null || poller != Thread.currentThread()) {
                        continue;
                    }
                    main.post(() -> {
                        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
                        intent.addCategory(packageName);
                        intent.setPackage(packageName);
                        intent.putExtra(EXTRA_MESSAGE, message);
                        context.sendBroadcast(intent);
                    });
                }
            } catch (Exception ignored) {
                // No connection or a bad reply: try again on the next round.
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                // Interrupted by a new setAlias: the loop condition decides.
            }
        }
    }

    private static JSONArray fetch(String alias) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(FETCH_URL
                + URLEncoder.encode(alias, "UTF-8")).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(5000);
        try {
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8")).optJSONArray("data");
        } finally {
            conn.disconnect();
        }
    }
}
