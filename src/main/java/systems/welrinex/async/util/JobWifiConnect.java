/*
 * A Firebase JobDispatcher service whose start schedules a job that waits for any network
 * connection, while stop cancels it by the same tag; the job itself only logs.
 */
package systems.welrinex.async.util;

import android.content.Context;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import systems.welrinex.util.Log;

public class JobWifiConnect extends JobService {
    public static final String TAG="my-wifi-tag";
    @Override
    public boolean onStartJob(JobParameters job) {
        Log.i("onStartJob");
        // false tells the dispatcher no work is left running, so the job counts as finished right
        // away.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.i("onStopJob");
        // false asks the dispatcher not to retry the stopped job.
        return false;
    }


    static public void start(Context context){
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(
                new GooglePlayDriver(context));

        Job myJob = dispatcher.newJobBuilder()
                .setService(JobWifiConnect.class) // the JobService that will be called
                .setTag(TAG)        // uniquely identifies the job
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .build();

        // mustSchedule throws instead of returning an error code when scheduling fails.
        dispatcher.mustSchedule(myJob);
    }

    static public void stop(Context context){
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(
                new GooglePlayDriver(context));

        // Cancels by TAG, so it matches only the job scheduled by start.
        dispatcher.cancel(TAG);
    }

}
