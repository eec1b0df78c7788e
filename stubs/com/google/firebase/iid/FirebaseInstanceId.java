// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): an id made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId _ins;
    private final String mId = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        if (_ins == null) {
            _ins = new FirebaseInstanceId();
        }

        return _ins;
    }

    public String getId() {
        return mId;
    }
}
