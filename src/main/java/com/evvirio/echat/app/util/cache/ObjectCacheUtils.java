/*
 * Reads, writes and deletes whole Java-serialised objects in the app's private files directory.
 * saveObject replaces the file each time, and readObject hands back whatever type was stored, so
 * the caller must cast it.
 */
package com.evvirio.echat.app.util.cache;

import android.content.Context;
import android.util.Log;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable objects in private app files, one object per file name. Failures are logged,
 * never thrown.
 */
public class ObjectCacheUtils {

    private static final String TAG = ObjectCacheUtils.class.getSimpleName();

    /**
     * Returns null when the file is absent or cannot be read.
     */
    public static Object readObject(Context context, String fileName) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(fileName));
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "read object from [" + fileName + "] exception: ", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    public static void saveObject(Context context, Object object, String fileName) {
        ObjectOutputStream out = null;
        try {
            // MODE_PRIVATE truncates any earlier file of the same name, so the last save wins.
            out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            out.writeObject(object);
        } catch (Exception e) {
            Log.e(TAG, "save object to [" + fileName + "] exception: ", e);
        } finally {
            if (out != null) {
                try {
                    // Closing flushes the object stream; without it the file could stay
                    // incomplete.
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static void deleteFile(Context context, String fileName) {
        context.deleteFile(fileName);
    }
}
