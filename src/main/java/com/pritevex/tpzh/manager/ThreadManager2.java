package com.pritevex.tpzh.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small worker pool for background work such as reloading the local file list.
 */
public class ThreadManager2 {
    private static volatile ThreadManager2 mInstance;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private ThreadManager2() {
    }

    public static ThreadManager2 getInstance() {
        if (mInstance == null) {
            synchronized (ThreadManager2.class) {
                if (mInstance == null) {
                    mInstance = new ThreadManager2();
                }
            }
        }
        return mInstance;
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
