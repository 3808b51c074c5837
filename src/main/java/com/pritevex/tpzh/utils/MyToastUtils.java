/*
 * Every public method goes through show. show builds the toast on the application context and runs
 * it at once when called on the main thread; from any other thread it is posted there through one
 * shared handler.
 */
package com.pritevex.tpzh.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.pritevex.tpzh.App;

/**
 * Toasts on the application context. May be called from any thread; an empty message shows
 * nothing.
 */
public class MyToastUtils {
    /**
     * The handler is bound to the main looper when the class loads, so it can post from any
     * thread, including threads that have no looper of their own.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT, false);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG, false);
    }

    public static void showToastCenter(String msg) {
        show(msg, Toast.LENGTH_SHORT, true);
    }

    private static void show(final String msg, final int duration, final boolean center) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(App.getApp(), msg, duration);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        // Toasts are only ever created and shown on the main thread. A toast requested from a
        // worker thread waits until the main queue reaches it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
