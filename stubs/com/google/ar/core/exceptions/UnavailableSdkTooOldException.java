// Stand-in for ARCore (com.google.ar:core, a device service not served here and not rebuilt).
package com.google.ar.core.exceptions;

public class UnavailableSdkTooOldException extends UnavailableException {
    public UnavailableSdkTooOldException(String message) {
        super(message);
    }
}
