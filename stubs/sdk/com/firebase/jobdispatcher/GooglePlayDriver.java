// Stand-in for Firebase JobDispatcher's Google Play driver (no Play services here): keeps the scheduled jobs by tag.
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayDriver {
    private static final Map<String, Job> SCHEDULED = new HashMap<>();

    public GooglePlayDriver(Context context) {
    }

    void schedule(Job job) {
        synchronized (SCHEDULED) {
            SCHEDULED.put(job.getTag(), job);
        }
    }

    void cancel(String tag) {
        synchronized (SCHEDULED) {
            SCHEDULED.remove(tag);
        }
    }

    /** The job scheduled under that tag, or null when none is. */
    public static Job getScheduled(String tag) {
        synchronized (SCHEDULED) {
            return SCHEDULED.get(tag);
        }
    }
}
