// Stands in for Firebase's com.google.firebase.iid.FirebaseInstanceId (the served library needs AndroidX, the Play
// services app and Google's servers): hands out a new random token, opaque as the real service's are.
package com.google.firebase.iid;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId myInstance = new FirebaseInstanceId();
    private final SecureRandom myRandom = new SecureRandom();

    public static FirebaseInstanceId getInstance() {
        return myInstance;
    }

    /** A new token for the sender and scope (e.g. "FCM"). */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        byte[] myBytes = new byte[32];
        myRandom.nextBytes(myBytes);
        return android.util.Base64.encodeToString(myBytes, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
    }
}
