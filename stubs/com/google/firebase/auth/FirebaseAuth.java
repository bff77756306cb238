// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served; a sign-in
// service, not rebuilt): the app's only call signs the player out, which ends no session here.
package com.google.firebase.auth;

public final class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public void signOut() {
    }
}
