// Stand-in for Firebase Authentication (not served in this API); see FirebaseAuth.
package com.google.firebase.auth;

/**
 * A signed-in user, known by its uid.
 */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
