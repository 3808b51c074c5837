/*
 * Static registry guarded by the class lock: activities add and remove themselves, and finishAll
 * ends every activity still listed, then empties the list.
 */
package com.pritevex.tpzh.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every live BaseActivity so closeApp can finish them all.
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        // The contains check keeps each activity in the list once, so a single remove call drops
        // it completely.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized void finishAll() {
        // Loops over a copy so the list can change, for example through removeActivity, without
        // disturbing the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
