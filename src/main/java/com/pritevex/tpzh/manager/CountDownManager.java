/*
 * Lazily created singleton that keeps one deadline on the elapsedRealtime clock, which is
 * unaffected by changes to the wall clock.
 */
package com.pritevex.tpzh.manager;

import android.os.SystemClock;

/**
 * Remembers when the last SMS code was requested; a code can be asked for again after 60 s.
 */
public class CountDownManager {
    private static final long COUNT_DOWN_MILLIS = 60 * 1000L;
    private static volatile CountDownManager mInstance;
    private long endTime;

    private CountDownManager() {
    }

    public static CountDownManager getInstance() {
        if (mInstance == null) {
            synchronized (CountDownManager.class) {
                if (mInstance == null) {
                    mInstance = new CountDownManager();
                }
            }
        }
        return mInstance;
    }

    public void startCountDown() {
        // Each call restarts the full 60 s window; for example, at elapsed time 5 000 ms endTime
        // becomes 65 000 ms.
        endTime = SystemClock.elapsedRealtime() + COUNT_DOWN_MILLIS;
    }
}
