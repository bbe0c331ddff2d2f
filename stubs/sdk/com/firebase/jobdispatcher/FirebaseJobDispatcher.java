// Stand-in for Firebase JobDispatcher: schedules and cancels jobs through its driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** A job with the same tag replaces the one scheduled before. */
    public void mustSchedule(Job job) {
        driver.schedule(job);
    }

    public void cancel(String tag) {
        driver.cancel(tag);
    }
}
