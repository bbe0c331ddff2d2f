/*
 * Checks that JobWifiConnect.start schedules a job under the tag "my-wifi-tag", run by
 * JobWifiConnect itself and constrained to any network, and that stop removes it from the Firebase
 * JobDispatcher test driver.
 */
package systems.welrinex.async.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import systems.welrinex.async.AppRunner;

@RunWith(AppRunner.class)
public class JobWifiConnectTest {

    @Test
    public void startSchedulesTheNetworkJobAndStopCancelsIt() {
        Context app = RuntimeEnvironment.getApplication();
        JobWifiConnect.start(app);
        Job job = GooglePlayDriver.getScheduled("my-wifi-tag");
        assertEquals(JobWifiConnect.class.getName(), job.getService());
        // The job has exactly one constraint, any network.
        assertArrayEquals(new int[] {Constraint.ON_ANY_NETWORK}, job.getConstraints());

        JobWifiConnect.stop(app);
        assertNull(GooglePlayDriver.getScheduled("my-wifi-tag"));
    }
}
