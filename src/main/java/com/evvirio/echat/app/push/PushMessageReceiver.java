/*
 * Filters broadcasts down to JPush custom messages and hands their text to Notifier.onPushMessage;
 * any other action, a null intent or missing extras are ignored.
 */
package com.evvirio.echat.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush custom messages and hands their text (the push JSON) to Notifier.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // The message can be null if the extra is absent; Notifier receives it as is.
        Notifier.onPushMessage(context, bundle.getString(JPushInterface.EXTRA_MESSAGE));
    }
}
