package com.pritevex.tpzh;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Runs the main looper, its clock moving with real time, until a probe gives a value: requests and downloads answer on other threads. */
final class WaitFor {
    private WaitFor() {
    }

    static <T> T value(String what, long ms, Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // also runs what is posted with a delay
            T v = probe.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
        return null;
    }
}
