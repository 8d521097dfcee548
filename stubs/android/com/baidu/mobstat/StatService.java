// Stand-in for Baidu's mobile statistics SDK (com.baidu.mobstat.StatService), an outside analytics library.
// This is the project's own stand-in: it reports nothing anywhere and does nothing.
package com.baidu.mobstat;

import android.app.Activity;

public class StatService {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
