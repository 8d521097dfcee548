// Stand-in for part of the Google Authenticator library (com.google.android.apps.authenticator), an outside library
// that the app calls. This is the project's own stand-in, written from the app's call sites.
// TotpCountdownTask: the TOTP countdown task. Every period it tells its listener, on the main thread through a
// Handler, the milliseconds left until the next 30-second boundary, and first that the counter value changed when it
// has (the first round counts as a change, so a start refreshes the code at once).
package com.google.android.apps.authenticator;

import android.os.Handler;
import android.os.Looper;

public class TotpCountdownTask {

    private final TotpCounter counter;
    private final TotpClock clock;
    private final long periodMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TotpCountdownListener listener;
    private boolean running;
    private long lastValue = Long.MIN_VALUE;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long now = clock.currentTimeMillis();
            long value = counter.getValueAtTime(now);
            if (listener != null && value != lastValue) {
                lastValue = value;
                listener.onTotpCounterValueChanged();
            }
            if (!running) {
                return;
            }
            if (listener != null) {
                listener.onTotpCountdown((value + 1) * Utilities.secondsToMillis(counter.getTimeStep()) - now);
            }
            if (running) {
                handler.postDelayed(this, periodMillis);
            }
        }
    };

    public TotpCountdownTask(TotpCounter counter, TotpClock clock, long periodMillis) {
        this.counter = counter;
        this.clock = clock;
        this.periodMillis = periodMillis;
    }

    public void setListener(TotpCountdownListener listener) {
        this.listener = listener;
    }

    /** Starts the task; the listener hears at once. Must be called on the main thread. */
    public void startAndNotifyListener() {
        if (running) {
            return;
        }
        running = true;
        tick.run();
    }

    /** Stops the task; calling it again does nothing. */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
