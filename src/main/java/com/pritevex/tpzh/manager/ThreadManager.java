/*
 * Keeps one lazily created instance, made with double-checked locking on a volatile field, that
 * owns a fixed pool of three threads. run hands each Runnable to that pool, so at most three tasks
 * execute at once and later ones wait in the pool's queue in the order they arrived.
 */
package com.pritevex.tpzh.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small worker pool for background work such as reloading the local file list.
 */
public class ThreadManager {
    private static volatile ThreadManager mInstance;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        if (mInstance == null) {
            synchronized (ThreadManager.class) {
                if (mInstance == null) {
                    mInstance = new ThreadManager();
                }
            }
        }
        return mInstance;
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
