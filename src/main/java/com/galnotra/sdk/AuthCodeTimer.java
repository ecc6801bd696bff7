package com.galnotra.sdk;

import android.os.SystemClock;

/**
 * The resend cooldown of verification codes: start() opens a 60 s window, during which no new
 * code is requested.
 */
public class AuthCodeTimer {
    public static final long COOLDOWN_MILLIS = 60 * 1000L;

    public static volatile AuthCodeTimer instance;

    public long endTime = 0L;

    public static AuthCodeTimer getInstance() {
        if (instance == null) {
            synchronized (AuthCodeTimer.class) {
                if (instance == null) {
                    instance = new AuthCodeTimer();
                }
            }
        }
        return instance;
    }

    public synchronized void start() {
        endTime = SystemClock.elapsedRealtime() + COOLDOWN_MILLIS;
    }

    public synchronized long getRemainingMillis() {
        long remaining = endTime - SystemClock.elapsedRealtime();
        return remaining > 0 ? remaining : 0L;
    }
}
