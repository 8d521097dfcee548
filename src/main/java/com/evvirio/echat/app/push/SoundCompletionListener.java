/*
 * After the notification sound finishes, logs it and resets the player to its idle state.
 */
package com.evvirio.echat.app.push;

import android.media.MediaPlayer;
import android.util.Log;

class SoundCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        Log.d(Notifier.logTag, "initMsgSound onCompletion");
        mediaPlayer.reset();
    }

}
