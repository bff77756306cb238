package com.talratro.firebaseappperformance;

public final class R {
    private R() {
    }
}
