/*
 * Builds an install-shortcut broadcast whose name and icon come from the app's resources and whose
 * launch intent targets the calling activity.
 */
package com.evvirio.echat.app.util;

import android.app.Activity;
import android.content.Intent;

import com.evvirio.echat.app.R;

public class ShortcutUtils {

    /**
     * Asks the launcher to add a home screen shortcut that starts the given activity as the
     * launcher would.
     */
    public static void addDesktopShortcut(Activity activity) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The shortcut reopens whichever activity called this method.
        launchIntent.setClass(activity, activity.getClass());

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        // The request goes out as a plain broadcast, and nothing reports whether a launcher acted
        // on it.
        activity.sendBroadcast(shortcut);
    }
}
