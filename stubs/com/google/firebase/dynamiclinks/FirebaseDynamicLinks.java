// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, not served): the
// link that opened the app is kept until the app reads it, once.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    private Uri pending;

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    /** The device opened the app through this link. */
    public synchronized void open(Uri link) {
        pending = link;
    }

    /** The link that opened the app, or null; each link is given once. */
    public synchronized Uri getDynamicLink() {
        Uri link = pending;
        pending = null;
        return link;
    }
}
