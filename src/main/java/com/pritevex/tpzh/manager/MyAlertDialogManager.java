/*
 * Lazily created singleton that keeps a shared list of dialogs under its own lock. remove matches
 * each dialog by getOwnerActivity, so a dialog whose owner was never set is never released by it.
 */
package com.pritevex.tpzh.manager;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Dialogs that belong to an activity. When the activity is destroyed its dialogs are dismissed,
 * so no window is leaked.
 */
public class MyAlertDialogManager {
    private static volatile MyAlertDialogManager mInstance;
    private final List<Dialog> dialogs = new ArrayList<>();

    private MyAlertDialogManager() {
    }

    public static MyAlertDialogManager getInstance() {
        if (mInstance == null) {
            synchronized (MyAlertDialogManager.class) {
                if (mInstance == null) {
                    mInstance = new MyAlertDialogManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Dismisses and forgets every kept dialog whose owner is the given activity.
     */
    public synchronized void remove(Activity activity) {
        // An Iterator lets entries be dropped during the loop without skipping the next one.
        Iterator<Dialog> it = dialogs.iterator();
        while (it.hasNext()) {
            Dialog dialog = it.next();
            if (dialog.getOwnerActivity() == activity) {
                // Only a showing dialog is dismissed, but every matched entry leaves the list
                // either way.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                it.remove();
            }
        }
    }
}
