/*
 * Shows short toasts from any thread by posting the Toast to the main looper.
 */
package com.evvirio.echat.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows a short toast. Callers may be on any thread, so the toast is posted to the main
     * looper. A null context does nothing.
     */
    public static void show(final Context context, final String text) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The context and text are captured at call time; the toast appears when the main
                // thread runs the post.
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
