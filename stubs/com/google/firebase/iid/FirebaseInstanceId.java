// Stand-in for Firebase's FirebaseInstanceId (no push service here): a token made once and kept
// until deleteInstanceId drops it.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        return Task.forResult(new InstanceIdResult(token));
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
