/*
 * Keeps the application context in a static field and installs a crash handler at start. The
 * handler stores each uncaught exception's stack trace through LogSaveTask, waiting at most three
 * seconds, and then passes the exception on to the handler installed before. When an account is
 * logged in, LogUploadTask is started once per launch.
 */
package com.evvirio.echat.app.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.upload.LogSaveTask;
import com.evvirio.echat.app.upload.LogUploadTask;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

public class ChatApplication extends Application {

    private static final String TAG = ChatApplication.class.getSimpleName();

    /**
     * Null until onCreate runs.
     */
    private static Context context = null;

    /**
     * The application context, set in onCreate before anything else runs (DatabaseHolder reads
     * it when its class loads).
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // An uncaught exception's stack trace goes into the log table first, then on to the
        // handler that was installed before.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler applies to every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                StringWriter trace = new StringWriter();
                ex.printStackTrace(new PrintWriter(trace));
                try {
                    // wait for the save, since the previous handler usually ends the process
                    new LogSaveTask(trace.toString()).execute().get(3, TimeUnit.SECONDS);
                } catch (Exception e) {
                    Log.e(TAG, "save crash log exception: ", e);
                }
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });

        if (Account.isLogined(context)) {
            new LogUploadTask(context).execute();
        }
    }
}
