// Stand-in for Firebase Instance ID (no push server here): makes one id and token per process and hands them out.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final InstanceIdResult result;

    private FirebaseInstanceId() {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
        result = new InstanceIdResult(id, id + ":" + UUID.randomUUID());
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(result);
    }
}
